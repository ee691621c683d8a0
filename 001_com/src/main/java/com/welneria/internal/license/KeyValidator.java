package com.welneria.internal.license;

/**
 * Checks the signed part of a licence key: a key carries an id and, after '#', a check text made
 * by the maker from the key's signed part (or, for short keys, its id). The maker's check codes are
 * not in this tree, so no check text is accepted. Nothing here makes keys.
 */
public abstract class KeyValidator {

    /**
     * Receives a key that was accepted.
     */
    public interface KeyProcessor {
        void process(String key);
    }

    protected abstract int getKeyType();

    /**
     * The alphabet of the check text, or null for the default one.
     */
    protected abstract char[] getKeyChars();

    protected boolean verifyKey(String checkText, String id, String signedPart, int a, int b, int c) {
        return false;
    }

    protected boolean verifyShortKey(String checkText, String id, int a, int b, int c) {
        return false;
    }
}
