/*
 * Holds one digest slot for a code-signing blob: an ordering number plus a hash of a byte buffer.
 * The hash is computed at construction with the given algorithm, or supplied later through
 * setDigest. Equality, hashing and sorting use only the order, so two entries with the same order
 * but different digests are equal, and sorting puts higher order numbers first.
 */
package com.install4j.codesign.apple.blob;

import com.install4j.certificates.DigestAlgorithm;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jetbrains.annotations.NotNull;

class DigestEntry implements Comparable {

    private int order;
    private byte[] digest;

    /**
     * A null buffer leaves the digest null until setDigest is called; otherwise hashing consumes
     * the buffer's remaining bytes and advances its position.
     */
    DigestEntry(int order, DigestAlgorithm digestAlgorithm, ByteBuffer data) {
        this.order = order;
        if (data != null)
            digest = computeDigest(digestAlgorithm, data);
    }

    private static byte[] computeDigest(DigestAlgorithm digestAlgorithm, ByteBuffer data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm.getAlgorithmName());
            messageDigest.update(data);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // After printing the trace, the result is still sized to the algorithm's digest
            // length, zero-filled.
            return new byte[digestAlgorithm.getDigestLength()];
        }
    }

    public int getOrder() {
        return order;
    }

    public byte[] getDigest() {
        return digest;
    }

    public DigestEntry setDigest(byte[] digest) {
        this.digest = digest;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DigestEntry that = (DigestEntry) o;

        if (order != that.order)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return order;
    }

    /**
     * Returns the other order minus this one, so entries sort in descending order: comparing order
     * 2 with order 5 gives 3, which places 2 after 5.
     */
    public int compareOrder(@NotNull DigestEntry o) {
        return o.order - order;
    }

    @Override
    public int compareTo(@NotNull Object o) {
        return compareOrder((DigestEntry)o);
    }
}
