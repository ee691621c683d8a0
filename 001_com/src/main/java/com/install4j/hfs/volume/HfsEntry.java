package com.install4j.hfs.volume;

/**
 * An item of an HFS+ volume being written, as a bookmark refers to it.
 */
public interface HfsEntry {
    /**
     * The catalog node ID; 0 while the item is not added to the volume.
     */
    int nodeId();

    /**
     * The path from the volume root, starting with the volume name, separated by "/".
     */
    String path();

    /**
     * The creation date in HFS time (seconds since 1904-01-01 UTC).
     */
    long hfsCreationDate();
}
