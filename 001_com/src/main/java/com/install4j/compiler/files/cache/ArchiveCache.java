package com.install4j.compiler.files.cache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The archives (jar and zip files) found in scanned directories, kept for the media files of one
 * build so that each directory is listed once; the build clears it when it ends.
 */
public class ArchiveCache {
    private static final Map<File, List<File>> ARCHIVES = new HashMap<>();

    private ArchiveCache() {
    }

    /**
     * The jar and zip files in dir, sorted by name; empty if dir cannot be listed.
     */
    public static synchronized List<File> getArchives(File dir) throws IOException {
        File key = dir.getCanonicalFile();
        List<File> archives = ARCHIVES.get(key);
        if (archives == null) {
            archives = new ArrayList<>();
            File[] files = key.listFiles((parent, name) -> {
                String lowerName = name.toLowerCase();
                return lowerName.endsWith(".jar") || lowerName.endsWith(".zip");
            });
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    if (file.isFile()) {
                        archives.add(file);
                    }
                }
            }
            archives = Collections.unmodifiableList(archives);
            ARCHIVES.put(key, archives);
        }
        return archives;
    }

    public static synchronized void clear() {
        ARCHIVES.clear();
    }
}
