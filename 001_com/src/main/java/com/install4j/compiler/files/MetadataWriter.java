package com.install4j.compiler.files;

import com.welneria.internal.io.ExcludeMatcher;
import com.install4j.compiler.MediaSetCompiler;

import java.io.File;
import java.io.IOException;

/**
 * Writes the files a launchers-only build puts beside the copied launchers into the ".install4j"
 * folder: the build id and the runtime the launchers start.
 */
public class MetadataWriter {
    private MetadataWriter() {
    }

    public static void write(File metadataDir, MediaSetCompiler compiler) throws IOException {
        if (!metadataDir.isDirectory() && !metadataDir.mkdirs()) {
            throw new IOException("Cannot create directory " + metadataDir);
        }
        ExcludeMatcher.copy(compiler.getCompilerContext().getBuildUuidFile(), new File(metadataDir, "build.uuid"));
        File runtimeJarFile = new File(compiler.getOutputDir(), "i4jruntime.jar");
        if (runtimeJarFile.isFile()) {
            ExcludeMatcher.copy(runtimeJarFile, new File(metadataDir, runtimeJarFile.getName()));
        }
    }
}
