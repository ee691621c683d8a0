package com.install4j.compiler.files;

import com.install4j.archive.ArchiveEntryHooks;
import com.install4j.archive.IconFile;
import com.install4j.compiler.build.FileTreeUtil;
import com.install4j.stream.EntrySink;
import com.install4j.stream.FileArchiveEntry;
import com.install4j.stream.SymlinkArchiveEntry;

import java.io.File;
import java.io.IOException;

/**
 * Writes the entries of the tree of a media file into an archive below a target folder. Folder
 * entries are named without a trailing separator, as the readers that look a bundle up by its
 * name expect, and take their time from localBaseDir; entries the mode provider does not accept
 * are left out with everything below them.
 */
public class ArchiveEntryWriter {
    private ArchiveEntryWriter() {
    }

    /**
     * Writes the children of source below targetDir.
     */
    public static void writeEntries(EntrySink sink, BundleEntry source, String targetDir, boolean recursive, FileModeProvider modeProvider, EntrySink.Cancellation monitor,
                                    char separator, File localBaseDir, boolean storeSymlinks) throws IOException, InterruptedException {
        for (BundleEntry child : source.getChildren()) {
            writeEntry(sink, child, FileTreeUtil.joinPath(targetDir, child.getName(), separator), recursive, modeProvider, monitor, separator, localBaseDir, storeSymlinks);
        }
    }

    /**
     * Passes the files of the tree below root through options before they are written, with the
     * modes of the mode provider and their paths from root; a file the options replace (a signed
     * copy) takes the place of the original in the tree.
     */
    public static void applyOptions(ArchiveEntryHooks.EntryProcessor options, FileModeProvider modeProvider, BundleEntry root) throws IOException, InterruptedException {
        applyOptions(options, modeProvider, root, "");
    }

    private static void applyOptions(ArchiveEntryHooks.EntryProcessor options, FileModeProvider modeProvider, BundleEntry dir, String dirPath) throws IOException, InterruptedException {
        for (BundleEntry child : dir.getChildren()) {
            String path = FileTreeUtil.joinPath(dirPath, child.getName(), '/');
            if (child.isFile() && !child.isLink() && child.getFile() != null) {
                IconFile entry = new IconFile(path, modeProvider == null ? 0 : modeProvider.getMode(child), child.getFile());
                options.process(entry, null);
                if (entry.getFile() != child.getFile()) {
                    child.setSourceFile(entry.getFile());
                }
            } else if (child.isDirectory()) {
                applyOptions(options, modeProvider, child, path);
            }
        }
    }

    /**
     * Writes entry under targetName, for a folder with the entries below it.
     */
    public static void writeEntry(EntrySink sink, BundleEntry entry, String targetName, boolean recursive, FileModeProvider modeProvider, EntrySink.Cancellation monitor,
                                  char separator, File localBaseDir, boolean storeSymlinks) throws IOException, InterruptedException {
        if (monitor != null && monitor.isCanceled()) {
            throw new InterruptedException();
        }
        if (modeProvider != null && !modeProvider.accepts(entry)) {
            return;
        }
        int mode = modeProvider == null ? 0 : modeProvider.getMode(entry);
        if (storeSymlinks && entry.isLink()) {
            sink.addEntry(new SymlinkArchiveEntry(targetName, mode, entry.getLinkTarget()));
        } else if (entry.isFile()) {
            sink.addEntry(new FileArchiveEntry(targetName, mode, entry.getFile(), entry.isExcludedFromPacking()));
        } else if (entry.isDirectory()) {
            sink.addEntry(new IconFile(targetName, mode, localBaseDir));
            if (recursive) {
                writeEntries(sink, entry, targetName, true, modeProvider, monitor, separator, localBaseDir, storeSymlinks);
            }
        }
    }
}
