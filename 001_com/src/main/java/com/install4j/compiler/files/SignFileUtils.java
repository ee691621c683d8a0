/*
 * Helpers for signing archive entries: matching an entry's path against wildcard patterns, and
 * making sure the file to sign lies inside the compiler's output directory, copying it there first
 * when it does not.
 */
package com.install4j.compiler.files;

import com.welneria.internal.io.ExcludeMatcher;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.codesign.apple.WildcardMatcher;
import com.install4j.stream.FileArchiveEntry;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SignFileUtils {
    /**
     * Returns true if any pattern matches the entry's path. An empty list gives false.
     */
    public static boolean containsMatch(List<String> files, FileArchiveEntry f) {
        String searchFor = f.getPath();
        for (String file : files) {
            if (WildcardMatcher.matches(file, searchFor)) {
                return true;
            }
        }
        return false;
    }

    @NotNull
    public static File copyIfOutside(MediaSetCompiler context, FileArchiveEntry f) throws IOException {
        File file = f.getFile();
        File outputDir = context.getOutputDir();
        // Both paths are canonicalised before the path-prefix test, so links or ".." segments do
        // not hide an outside file. An outside file is copied to a temp file in the output
        // directory, and the entry is repointed to that copy.
        if (!file.getCanonicalFile().toPath().startsWith(outputDir.getCanonicalFile().toPath())) {
            File temp = File.createTempFile("sign", extensionOf(file.getName(), ".bin"), outputDir);
            ExcludeMatcher.copyFile(file, temp);
            f.setFile(temp);
            file = temp;
        }
        return file;
    }

    private static String extensionOf(String name, String def) {
        // For example, "lib.tar.gz" gives ".gz", "README" gives the default ".bin", and ".cfg"
        // gives the whole name.
        int i = name.lastIndexOf('.');
        if (i > -1) {
            return name.substring(i);
        }
        return def;
    }
}
