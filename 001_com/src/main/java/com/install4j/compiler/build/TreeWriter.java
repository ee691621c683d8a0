/*
 * Writes an entry tree to disk below a directory, creating subdirectories and copying each file
 * node's backing file, then applying a Unix mode wherever the provider returns one.
 */
package com.install4j.compiler.build;

import com.welneria.internal.io.FileUtil;
import com.install4j.api.unix.UnixFileSystem;

import java.io.File;
import java.io.IOException;
import java.util.function.Function;

public class TreeWriter {
    public static void writeTree(FileTreeEntry node, File dir, boolean writeChildDirectories, Function<FileTreeEntry, String> chmodProvider) throws IOException {
        for (FileTreeEntry curEntry : node.getChildren()) {
            File f = new File(dir, curEntry.getName());
            if (curEntry.isDirectory()) {
                // With false, only file nodes directly under node are written and nested
                // directories are skipped; the recursion always passes true.
                if (!writeChildDirectories) continue;
                if (f.exists() || f.mkdirs()) {
                    TreeWriter.writeTree(curEntry, f, true, chmodProvider);
                    continue;
                }
                throw new IOException("Cannot create " + dir.getPath());
            }
            FileUtil.copyFile(curEntry.getFile(), f);
            String mode = chmodProvider.apply(curEntry);
            // A null mode leaves the copied file's permissions as the copy left them.
            if (mode == null) continue;
            UnixFileSystem.setMode(mode, f);
        }
    }
}
