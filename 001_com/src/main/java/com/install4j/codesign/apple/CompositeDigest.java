/*
 * A MessageDigest that forwards every reset and every update, single bytes and array ranges alike,
 * to each wrapped digest in list order, so one pass over the data feeds several algorithms at
 * once.
 */
package com.install4j.codesign.apple;

import java.security.MessageDigest;
import java.util.List;

public class CompositeDigest extends MessageDigest {

    private final MessageDigest[] digests;

    public CompositeDigest(List<MessageDigest> digests) {
        super("MULTIPLE_ALGORITHMS");
        // The wrapped digests are copied into an array, so later changes to the list are not seen
        // here.
        this.digests = digests.toArray(digests.toArray(new MessageDigest[0]));
    }

    @Override
    public void engineReset() {
        for (MessageDigest digest : digests) {
            digest.reset();
        }
    }

    @Override
    public void engineUpdate(byte in) {
        for (MessageDigest digest : digests) {
            digest.update(in);
        }
    }

    @Override
    public void engineUpdate(byte[] input, int offset, int len) {
        for (MessageDigest digest : digests) {
            digest.update(input, offset, len);
        }
    }

    @Override
    public byte[] engineDigest() {
        return new byte[0];
    }
}
