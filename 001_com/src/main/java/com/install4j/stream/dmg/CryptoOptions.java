package com.install4j.stream.dmg;

import javax.crypto.Cipher;

/**
 * Encryption of a disk image: the cipher, initialized for encryption.
 */
public class CryptoOptions {
    private final Cipher cipher;

    public CryptoOptions(Cipher cipher) {
        this.cipher = cipher;
    }

    public Cipher getCipher() {
        return cipher;
    }
}
