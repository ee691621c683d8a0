package com.install4j.buildtools.shadowed.apache.archivers;

/**
 * Specifies that the offset of entry stream data relative to the start of the archive is available.
 *
 */
public interface EntryStreamOffsets {
    /**
     * Value that getDataOffset returns when the position of an entry's data within the archive
     * cannot be determined.
     */
    long OFFSET_UNKNOWN = -1;

    /**
     * Gets the offset of the entry stream data relative to the start of the archive, -1 if unknown.
     *
     * @return The offset of the entry stream data relative to the start of the archive, -1 if unknown.
     */
    long getDataOffset();

    /**
     * Tests whether the entry stream offset is contiguous or not.
     *
     * <p>
     * Implementations may only return true if the total number of
     * bytes that make up the stream are known and everything between
     * the {@link #getDataOffset} plus that number of bytes and the
     * next entry of the archive only consists of padding bytes.
     * </p>
     * @return true if the entry stream offset is contiguous
     */
    boolean isStreamContiguous();
}
