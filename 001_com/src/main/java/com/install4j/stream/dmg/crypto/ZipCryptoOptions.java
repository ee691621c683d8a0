package com.install4j.stream.dmg.crypto;

/**
 * Deflate compression of a disk image stream, with its level (0-9).
 */
public class ZipCryptoOptions {
    private final int level;

    public ZipCryptoOptions(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
