package com.install4j.compiler.archive;

import com.install4j.archive.ArchiveTask;
import com.install4j.archive.zip.ZipArchiveWriter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Adds directory trees to archives: the files of a directory go in under a prefix with the given
 * separator between path segments (for example "com/acme/A.class"), sub-directories only when
 * recursive, in sorted order so the archive does not depend on the file system.
 */
public final class ArchiveUtil {
    private ArchiveUtil() {
    }

    public static void addDirectory(ZipArchiveWriter writer, File dir, String prefix, boolean recursive, ArchiveTask.CancelCheck cancelCheck, char separator) throws IOException, InterruptedException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (cancelCheck != null && cancelCheck.isCancelled()) {
                throw new InterruptedException();
            }
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                if (recursive) {
                    writer.addDirectory(name, file);
                    addDirectory(writer, file, name + separator, true, cancelCheck, separator);
                }
            } else {
                writer.addFile(name, file);
            }
        }
    }
}
