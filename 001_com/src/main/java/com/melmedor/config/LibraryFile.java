package com.melmedor.config;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The runtime files an executable carries in its resource table, each under its path in the
 * runtime directory: the libraries stay with the installation, the temp libraries are only needed
 * while the executable runs.
 */
public class LibraryFile implements Serializable {
    private final List<Entry> libraries = new ArrayList<>();
    private final List<Entry> tempLibraries = new ArrayList<>();

    public List<Entry> getLibraries() {
        return libraries;
    }

    public List<Entry> getTempLibraries() {
        return tempLibraries;
    }

    /** The libraries followed by the temp libraries. */
    public List<Entry> getEntries() {
        List<Entry> entries = new ArrayList<>(libraries);
        entries.addAll(tempLibraries);
        return entries;
    }

    public static class Entry implements Serializable {
        private final File file;
        private final String path;

        public Entry(File file, String path) {
            this.file = file;
            this.path = path;
        }

        public File getFile() {
            return file;
        }

        public String getPath() {
            return path;
        }
    }
}
