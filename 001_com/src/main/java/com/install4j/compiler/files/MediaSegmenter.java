package com.install4j.compiler.files;

import com.melmedor.BuildLogger;
import com.melmedor.ProgressListener;
import com.melmedor.core.NameCheckException;
import com.melmedor.launcher.BuildException;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.CompilerTask;
import com.install4j.compiler.build.Pack200Packer;
import com.install4j.config.editor.JdkConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The Pack200 pass of a build over the file tree of a media file: packable jars are replaced in
 * the tree by their packed files before the media file is written.
 */
public class MediaSegmenter extends Pack200Packer {

    public MediaSegmenter(CompilerContext context, boolean unlimitedSegments, JdkConfig jdkConfig, File tempDir) throws IOException {
        super(context, unlimitedSegments, jdkConfig, tempDir);
    }

    /**
     * Packs the jars below root and switches their entries to the packed files. The map holds the
     * original file of each packed entry. Links are left out when skipLinks is set.
     */
    public Map<BundleEntry, File> createSegments(BundleEntry root, BuildLogger logger, boolean skipLinks) throws IOException, InterruptedException, BuildException {
        Map<BundleEntry, File> segments = new HashMap<>();
        if (getConfigError() != null) {
            logger.warning(getConfigError(), "pack200NotUsed");
            return segments;
        }
        ProgressListener listener = CompilerTask.toProgressListener(logger);
        try {
            for (BundleEntry entry : root.getEntries()) {
                if ((skipLinks && entry.isLink()) || !entry.isFile() || entry.isExcludedFromPacking() || entry.getFile() == null || !isPackable(entry.getFile())) {
                    continue;
                }
                File packedFile = packFile(entry.getFile(), listener);
                if (packedFile != null) {
                    segments.put(entry, entry.getFile());
                    entry.setSourceFile(packedFile);
                }
            }
        } catch (NameCheckException e) {
            throw new BuildException(e);
        }
        return segments;
    }

    /**
     * Packs one jar into a file of the temporary folder of the build, null if it was not packed;
     * a jar is packed once per build.
     */
    public File pack(File sourceJar, BuildLogger logger) throws IOException, InterruptedException, BuildException {
        try {
            return packFile(sourceJar, CompilerTask.toProgressListener(logger));
        } catch (NameCheckException e) {
            throw new BuildException(e);
        }
    }

    /**
     * Packs a changed copy of a packed jar (a jar whose binaries were signed) into a new file of
     * targetDir, with the name and pack options of the original jar; null if it could not be
     * packed.
     */
    public File wrap(File changedJar, File originalJar, File targetDir, BuildLogger logger) throws IOException, InterruptedException, BuildException {
        try {
            return packFileInto(changedJar, originalJar, targetDir, CompilerTask.toProgressListener(logger));
        } catch (NameCheckException e) {
            throw new BuildException(e);
        }
    }

    /**
     * Packs one jar into targetFile, null if it was not packed.
     */
    public File pack(File sourceJar, File targetFile, BuildLogger logger) throws IOException, InterruptedException, BuildException {
        try {
            return packFileTo(sourceJar, targetFile, CompilerTask.toProgressListener(logger));
        } catch (NameCheckException e) {
            throw new BuildException(e);
        }
    }
}
