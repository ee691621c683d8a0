/*
 * Unpacks a ZIP file entry by entry. Directory entries are skipped, each file entry name goes
 * through nameMapper, and the mapped path is checked against the destination before any bytes are
 * written. The listener is called after each file is written.
 */
package com.welneria.internal.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts ZIP archives.
 */
public class ZipUtil {
    /**
     * Extracts the files of zipFile into destinationDirectory. nameMapper gives the path of an entry
     * below the destination, or null to skip it; extractedFileListener receives that path and the
     * written file.
     */
    public static void extract(File zipFile, File destinationDirectory, boolean overwrite, Function<String, String> nameMapper,
                               BiConsumer<String, File> extractedFileListener, boolean keepModificationTime) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Directories are created only as parents of files, so empty directories in the
                // archive are not recreated.
                if (entry.isDirectory()) {
                    continue;
                }
                String targetName = nameMapper.apply(entry.getName());
                if (targetName == null) {
                    continue;
                }
                File target = new File(destinationDirectory, targetName);
                // Canonical paths resolve ".." and links, so a mapped name that leads outside the
                // destination stops the whole extraction. Files already written stay.
                // Path.startsWith compares whole name elements, so "dest2" does not count as
                // inside "dest".
                if (!target.getCanonicalFile().toPath().startsWith(destinationDirectory.getCanonicalFile().toPath())) {
                    throw new IOException("Entry " + entry.getName() + " is outside of the target directory");
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    if (overwrite) {
                        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } else {
                        // Without REPLACE_EXISTING, Files.copy throws FileAlreadyExistsException
                        // when the target exists.
                        Files.copy(in, target.toPath());
                    }
                }
                if (keepModificationTime) {
                    // Set after the copy has finished, since writing the file changes its
                    // modification time.
                    target.setLastModified(entry.getTime());
                }
                extractedFileListener.accept(targetName, target);
            }
        }
    }
}
