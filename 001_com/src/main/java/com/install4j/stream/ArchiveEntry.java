package com.install4j.stream;

/**
 * One entry of an archive being written: its path inside the archive (directories end with "/")
 * and its Unix mode. Entries sort by path, so a folder comes before its contents.
 */
public abstract class ArchiveEntry implements Comparable<ArchiveEntry> {
    private final String name;
    private final int mode;

    protected ArchiveEntry(String name, int mode) {
        this.name = name;
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return name;
    }

    /**
     * The last path element, without a trailing "/".
     */
    public String getFileName() {
        String path = name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public int getMode() {
        return mode;
    }

    @Override
    public int compareTo(ArchiveEntry o) {
        return name.compareTo(o.name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArchiveEntry && name.equals(((ArchiveEntry)o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
