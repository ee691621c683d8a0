package com.install4j.archive.image.compression;

/**
 * How the data of a disk image is stored: as written, or zlib (deflate) compressed.
 */
public enum CompressionType {
    NONE,
    ZLIB
}
