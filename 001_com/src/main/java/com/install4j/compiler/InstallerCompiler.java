package com.install4j.compiler;

import com.welneria.internal.util.ProgressRange;
import com.melmedor.launcher.BuildException;
import com.install4j.compiler.build.ComponentResolver;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.compiler.files.InstallerResourceBuilder;
import com.install4j.compiler.files.InstallerResources;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.tree.Component2;
import com.install4j.config.installer.DataFileType;
import com.install4j.config.installer.MediaFileSettings;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.runtime.beans.applications.InstallerApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Base of the media compilers that wrap the installer runtime into one installer file (Windows
 * executable, macOS disk image). The launchers are compiled first, then the installer resources
 * (runtime config, messages, custom code) go into a runtime tree of their own, and the subclass
 * builds the installer file from that tree.
 */
public abstract class InstallerCompiler extends CompilerTask {

    protected InstallerCompiler(MediaFileSettings baseConfig, CompilerContext mediaCompiler) {
        super(baseConfig, mediaCompiler);
    }

    /**
     * Writes the installer file from the runtime tree; installerLibraries are the runtime paths
     * the installer only needs while it runs.
     */
    protected abstract File buildInstallerFile(ProgressRange progressRange, BundleEntry runtimeDirBundleEntry, Set<String> installerLibraries) throws InterruptedException, IOException, BuildException;

    public abstract String getArchitectureId();

    public abstract boolean isRelocatable();

    public abstract boolean isMultiUser();

    public abstract MediaInstallerConfig getConfigView();

    /**
     * Adds platform files (native libraries, icons) to the runtime tree before the installer file
     * is built.
     */
    protected void addInstallerFiles(BundleEntry runtimeDirBundleEntry) throws IOException {
    }

    public MediaFileSettings getBaseConfig() {
        return (MediaFileSettings) getProject();
    }

    /**
     * The tree of files the installer runtime reads: i4jparams.conf, messages, user.jar, data files.
     */
    protected BundleEntry getRuntimeRoot() {
        if (installerResources == null) {
            installerResources = new InstallerResources(this);
        }
        return installerResources;
    }

    @Override
    public BundleEntry getMediaEntry() {
        return getRuntimeRoot();
    }

    @Override
    protected boolean usesInstallerApplication() {
        return true;
    }

    protected InstallerApplication getInstallerApplication() {
        return (InstallerApplication) getProjectConfig().getServiceSettings().findApplicationByType(BeanMode.INSTALL).getOrInstantiateBean();
    }

    public LauncherConfig getUninstallerConfig() throws IOException {
        return createLauncherConfig(getProjectConfig().getServiceSettings().findApplicationByType(BeanMode.UNINSTALL));
    }

    /**
     * A test-installer build leaves the launchers and the JRE as they are and only renews the
     * installer resources. The data files of the installation components are compiled in the
     * returned result, then the installer file is built from the runtime tree; forbiddenFileNames
     * are the data file names other media files of the build already use.
     */
    @Override
    public BuildResult createInstaller(File destinationDir, Set<String> forbiddenFileNames, ProgressRange progressRange) throws BuildException, InterruptedException, IOException {
        boolean testInstaller = getCompilerContext().getOptions().getMode() == BuildMode.TEST_INSTALLER;
        List<String> launcherFiles = new ArrayList<>();
        Map<String, String> launcherPaths = new HashMap<>();
        if (!testInstaller) {
            compileLaunchers(new ProgressRange(0, 0.05f, progressRange), launcherFiles, launcherPaths);
        }
        prepareJre(false);
        chooseDataFileName(forbiddenFileNames, true);
        BundleEntry runtimeDir = getRuntimeRoot();
        getLogger().info("Creating installer:");
        getLogger().indent("  ");
        try {
            new InstallerResourceBuilder(false, false, getBitness(), this, createInstallerBuilder())
                    .writeContents(runtimeDir, getFileMap(), getLauncherConfigs(), getCompiledApplications(), null);
            addInstallerFiles(runtimeDir);
            if (!testInstaller) {
                initLocalization(launcherFiles, launcherPaths);
            }
        } finally {
            getLogger().unindent();
        }
        // Compressing the data files takes most of the time when it is on.
        float contentEnd = isCompressionEnabled() ? 0.9f : 0.5f;
        ProgressRange contentProgress = new ProgressRange(0.05f, contentEnd, progressRange);
        ProgressRange installerProgress = new ProgressRange(contentEnd, 1, progressRange);
        return () -> {
            Set<String> contentFileNames = new HashSet<>();
            if (!testInstaller) {
                getLogger().info("Compressing files");
                writeContentFiles(contentProgress, runtimeDir, contentFileNames);
            }
            return buildInstallerFile(installerProgress, runtimeDir, contentFileNames);
        };
    }

    /**
     * Writes one data file per set of installation components. Sets made only of components the
     * media file leaves out are not written; with downloaded data files the sets of downloadable
     * components go beside the media file, all others into the runtime tree. stats.properties
     * lists them for the installer.
     */
    private void writeContentFiles(ProgressRange progressRange, BundleEntry runtimeDir, Set<String> contentFileNames) throws IOException, InterruptedException, BuildException {
        boolean downloadable = getBaseConfig().getDataFileType() == DataFileType.DOWNLOADABLE;
        Properties statsProperties = new Properties();
        long totalSize = contentIndex.getSizeExcluding(getBaseConfig());
        int contentFileIndex = 0;
        float progress = 0;
        for (Set<Integer> componentIds : contentIndex.getComponentSets()) {
            if (!ComponentResolver.isContainedIn(componentIds, getBaseConfig())) {
                BundleEntry contentDir = downloadable && isDownloadableSet(componentIds) ? null : runtimeDir;
                progress = compileContentFile(progressRange, contentDir, contentFileNames, statsProperties, getMediaFileName(), contentFileIndex, totalSize, progress, componentIds);
                contentFileIndex++;
            }
        }
        statsProperties.setProperty("dirName", getDataFileName());
        statsProperties.setProperty("setCount", String.valueOf(contentFileIndex));
        File statsFile = new File(getOutputDir(), "stats.properties");
        try (FileOutputStream out = new FileOutputStream(statsFile)) {
            statsProperties.store(out, "install4j content files");
        }
        runtimeDir.addFile("stats.properties", statsFile);
    }

    /**
     * A set is downloadable if all its components are downloadable and not left out; files outside
     * of all components (0) are never downloaded.
     */
    private boolean isDownloadableSet(Set<Integer> componentIds) {
        List<String> excludedIds = getBaseConfig().getExcludedComponents();
        for (int id : componentIds) {
            if (id == 0) {
                return false;
            }
            for (Component2 component : getProjectConfig().getInstallerSettings().getIncludedEntries()) {
                if (Integer.parseInt(component.getId()) == id && (!component.isDownloadable() || excludedIds.contains(component.getId()))) {
                    return false;
                }
            }
        }
        return true;
    }
}
