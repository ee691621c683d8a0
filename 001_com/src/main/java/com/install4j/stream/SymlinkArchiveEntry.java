/*
 * Describes a symbolic link in an archive: its path, its mode and its target, which getTarget and
 * getLinkTarget both return unchanged.
 */
package com.install4j.stream;

/**
 * A symbolic link entry pointing at target.
 */
public class SymlinkArchiveEntry extends ArchiveEntry {
    private final String target;

    public SymlinkArchiveEntry(String name, int mode, String target) {
        super(name, mode);
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    public String getLinkTarget() {
        return target;
    }
}
