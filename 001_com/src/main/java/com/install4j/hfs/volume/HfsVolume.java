package com.install4j.hfs.volume;

import java.util.Optional;

/**
 * An HFS+ volume being written, as a bookmark to one of its items describes it.
 */
public interface HfsVolume {
    long SECONDS_1904_TO_1970 = 2082844800L;

    /**
     * The item with this path (as HfsEntry.path() gives it; the volume name alone is the root).
     */
    Optional<HfsEntry> findEntry(String path);

    String volumeName();

    long creationMillis();

    /**
     * The 64-bit volume identifier of the volume header's Finder info.
     */
    long volumeId();

    default long hfsDateToMillis(long hfsDate) {
        return (hfsDate - SECONDS_1904_TO_1970) * 1000;
    }
}
