package com.install4j.compiler;

import com.welneria.internal.io.Checksums.FileData;
import com.melmedor.ProgressListener;
import com.install4j.ProductInfo;
import com.install4j.compiler.build.FileTreeEntry;
import com.install4j.config.ProjectConfig;
import com.install4j.config.model.ConfigEntryChecker;
import com.install4j.config.installer.MediaInstallerConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The compiler of one media file as the platform compilers (archives, Linux packages, Unix and
 * Windows installers) and the shared build steps see it: its configuration, the build context,
 * the file tree of the media file and where its results go.
 */
public abstract class CompilerTask {
    private final MediaInstallerConfig mediaConfig;
    private final CompilerContext context;

    protected CompilerTask(MediaInstallerConfig mediaConfig, CompilerContext context) {
        this.mediaConfig = mediaConfig;
        this.context = context;
    }

    /**
     * The media file this task builds.
     */
    public MediaInstallerConfig getPlatformConfig() {
        return mediaConfig;
    }

    public MediaInstallerConfig getMediaConfig() {
        return mediaConfig;
    }

    public CompilerContext getContext() {
        return context;
    }

    public CompilerContext getCompilerContext() {
        return context;
    }

    public ProjectConfig getProjectConfig() {
        return context.getProject();
    }

    public abstract ProgressListener getProgressListener();

    public ProgressListener getLogger() {
        return getProgressListener();
    }

    public abstract String getPlatformName();

    public abstract File getTempDir();

    /**
     * The folder the media file and its content files are written to.
     */
    public abstract File getMediaDir();

    /**
     * The name of the folder beside the media file for the downloadable content files.
     */
    public abstract String getContentDirName();

    public abstract List<CompilerFile> getContentFiles();

    /**
     * True if content files must be put on the download server.
     */
    public abstract boolean requiresDownload();

    public abstract FileTreeEntry getRootEntry();

    public FileTreeEntry getFileTree() {
        return getRootEntry();
    }

    public abstract boolean isPack200Enabled();

    public abstract ProductInfo getProductInfo();

    public abstract FileData createMediaFileData() throws IOException;

    /**
     * Prepares the media folder for an incremental test installer build.
     */
    public abstract void prepareTestInstaller() throws IOException;

    /**
     * "32" or "64": the bitness of the bundled or required JRE.
     */
    public abstract String getJreBitness();

    public abstract ConfigEntryChecker getConfigEntryChecker();

    public abstract String getLauncherFileName(String launcherId);

    /**
     * Shows installation paths with compiler variables resolved.
     */
    public ProjectConfig getPathResolver() {
        return getProjectConfig();
    }
}
