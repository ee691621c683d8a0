/*
 * Works on Apache POI compound file systems. attachOutputFile reaches the file system's private
 * data source by reflection, copies what it holds so far to the output file, and then backs the
 * file system with that file. logEntries walks the directory tree recursively and logs each entry
 * at verbose level.
 */
package com.install4j.msi;

import com.melmedor.BuildLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Iterator;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.poifs.nio.DataSource;
import org.apache.poi.poifs.nio.FileBackedDataSource;

/**
 * Helpers for compound files. attachOutputFile moves a new, empty file system onto the output file,
 * so the blocks of the documents created afterwards go to the file instead of the heap; writing the
 * file system to a discarding stream then only completes the file.
 */
public class MsiCopier {

    public static void attachOutputFile(File outputFile, POIFSFileSystem fileSystem) throws IOException {
        try {
            // The field is private in POIFSFileSystem; if it is missing or inaccessible, the
            // ReflectiveOperationException is rethrown as an IOException.
            Field dataField = POIFSFileSystem.class.getDeclaredField("_data");
            dataField.setAccessible(true);
            DataSource data = (DataSource)dataField.get(fileSystem);
            try (OutputStream out = new FileOutputStream(outputFile)) {
                // The copy comes first, so the file starts with the blocks already present before
                // it replaces the in-memory source.
                data.copyTo(out);
            }
            // Opened writable (read-only false), so later blocks are written into the file.
            dataField.set(fileSystem, new FileBackedDataSource(outputFile, false));
            // The old source is closed only after the swap, once its contents are in the file.
            data.close();
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    public static void logEntries(POIFSFileSystem fileSystem, BuildLogger logger) {
        logEntries(fileSystem.getRoot(), "", logger);
    }

    private static void logEntries(DirectoryEntry directory, String path, BuildLogger logger) {
        for (Iterator<Entry> it = directory.getEntries(); it.hasNext(); ) {
            Entry entry = it.next();
            // Names are decoded and joined with slashes, e.g. a document x in directory d is
            // logged as d/x with its size.
            String name = path + StreamNames.decode(entry.getName());
            if (entry instanceof DirectoryEntry) {
                logger.verbose(name + "/");
                logEntries((DirectoryEntry)entry, name + "/", logger);
            } else {
                logger.verbose(name + " (" + ((DocumentEntry)entry).getSize() + " bytes)");
            }
        }
    }

    /**
     * Accepts and drops every byte, for writing a file system whose blocks already sit in its
     * file.
     */
    public static class DiscardingOutputStream extends OutputStream {
        @Override
        public void write(int b) {
        }

        @Override
        public void write(byte[] b, int off, int len) {
        }
    }
}
