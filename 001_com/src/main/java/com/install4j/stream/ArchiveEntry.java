package com.install4j.stream;

/**
 * One entry of an archive being written: its path inside the archive and its Unix mode. Entries
 * sort by path, so a folder comes before its contents; a folder is the same entry with or without
 * a trailing "/".
 */
public abstract class ArchiveEntry implements Comparable<ArchiveEntry> {
    private String name;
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
        String path = getKey();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Rejects empty paths and paths that leave the archive root ("..").
     */
    public void validate() {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("empty archive entry name");
        }
        for (String segment : name.split("[/\\\\]")) {
            if (segment.equals("..")) {
                throw new IllegalArgumentException("archive entry " + name + " leaves the archive root");
            }
        }
    }

    /**
     * Uses "/" as separator and drops a leading "/".
     */
    public void normalize() {
        name = name.replace('\\', '/');
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
    }

    public int getMode() {
        return mode;
    }

    @Override
    public int compareTo(ArchiveEntry o) {
        return getKey().compareTo(o.getKey());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArchiveEntry && getKey().equals(((ArchiveEntry)o).getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    private String getKey() {
        return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }

    @Override
    public String toString() {
        return name;
    }
}
