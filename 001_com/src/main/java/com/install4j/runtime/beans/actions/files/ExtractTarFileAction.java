/*
 * Extracts tar archives, gzip-compressed or not, through the static extractTarFile. It checks the
 * first two bytes to choose the input stream, then reads entries one by one. For each entry, the
 * TarEntryHandler gives a relative name or skips it, the name is checked to stay inside the
 * destination, and the entry becomes a directory, a symbolic link or a file. Regular files then
 * get permissions through applyMode and, if asked, the entry's modification time, and are reported
 * to the listener.
 */
package com.install4j.runtime.beans.actions.files;

import com.install4j.api.context.ProgressInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.BiConsumer;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

/**
 * Extracts a tar archive, gzipped or not.
 */
public class ExtractTarFileAction extends AbstractExtractArchiveAction {

    /**
     * Decides for an entry under which relative name it is extracted; null skips the entry.
     */
    public interface TarEntryHandler {
        /**
         * Called once per entry in archive order; an IOException thrown here stops the whole
         * extraction.
         */
        String getTargetName(TarArchiveEntry entry) throws IOException;
    }

    /**
     * Symbolic links are created as links. The listener receives each extracted regular file.
     */
    public static void extractTarFile(File archiveFile, File destinationDirectory, ProgressInterface progressInterface, boolean applyPermissions,
                                      boolean overwrite, TarEntryHandler entryHandler, BiConsumer<String, File> extractedFileListener,
                                      boolean keepModificationTime) throws IOException {
        try (InputStream fileIn = new BufferedInputStream(Files.newInputStream(archiveFile.toPath()))) {
            // Marks and resets around the two reads so the tar reader, or the gzip stream under
            // it, still starts at the first byte; 31 and 139 are the gzip magic number.
            fileIn.mark(2);
            boolean gzip = fileIn.read() == 31 && fileIn.read() == 139;
            fileIn.reset();
            try (TarArchiveInputStream tarIn = new TarArchiveInputStream(gzip ? new GzipCompressorInputStream(fileIn) : fileIn)) {
                for (TarArchiveEntry entry = tarIn.getNextEntry(); entry != null; entry = tarIn.getNextEntry()) {
                    String targetName = entryHandler.getTargetName(entry);
                    if (targetName == null) {
                        continue;
                    }
                    File target = new File(destinationDirectory, targetName);
                    // Canonical paths make a name such as ../x resolve outside
                    // destinationDirectory; such an entry stops the extraction with an IOException
                    // rather than being skipped.
                    if (!target.getCanonicalFile().toPath().startsWith(destinationDirectory.getCanonicalFile().toPath())) {
                        throw new IOException("Entry " + entry.getName() + " is outside of the target directory");
                    }
                    progressInterface.setDetailMessage(targetName);
                    if (entry.isDirectory()) {
                        target.mkdirs();
                    } else if (entry.isSymbolicLink()) {
                        // Parents are created for links and files too, because an entry can come
                        // before any entry for its directory. Without overwrite, an existing path
                        // makes createSymbolicLink fail.
                        target.getParentFile().mkdirs();
                        if (overwrite) {
                            Files.deleteIfExists(target.toPath());
                        }
                        Files.createSymbolicLink(target.toPath(), new File(entry.getLinkName()).toPath());
                    } else {
                        target.getParentFile().mkdirs();
                        if (overwrite) {
                            // Copies only the current entry's bytes, since the tar stream ends at
                            // each entry's boundary. Without overwrite, an existing file makes
                            // Files.copy throw FileAlreadyExistsException.
                            Files.copy(tarIn, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        } else {
                            Files.copy(tarIn, target.toPath());
                        }
                        if (applyPermissions) {
                            applyMode(target, entry.getMode());
                        }
                        if (keepModificationTime) {
                            target.setLastModified(entry.getModTime().getTime());
                        }
                        extractedFileListener.accept(targetName, target);
                    }
                }
            }
        }
    }

    private static void applyMode(File file, int mode) throws IOException {
        try {
            Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
            PosixFilePermission[] all = PosixFilePermission.values();
            for (int i = 0; i < all.length; i++) {
                // values() lists owner, group and others, each as read, write and execute, so
                // index i maps to bit 8-i. Mode 0755 gives owner rwx and group and others r-x;
                // bits above the lowest nine are ignored.
                if ((mode & (1 << (8 - i))) != 0) {
                    permissions.add(all[i]);
                }
            }
            Files.setPosixFilePermissions(file.toPath(), permissions);
        } catch (UnsupportedOperationException ignored) {
            // no POSIX permissions on this file system
        }
    }
}
