package com.welneria.internal.io.digest;

import java.security.MessageDigest;

/**
 * The MD5 and SHA-256 digests a build computes of its media files.
 */
public class DigestCalculator {
    private final MessageDigest md5Digest;
    private final MessageDigest sha256Digest;

    public DigestCalculator(MessageDigest md5Digest, MessageDigest sha256Digest) {
        this.md5Digest = md5Digest;
        this.sha256Digest = sha256Digest;
    }
}
