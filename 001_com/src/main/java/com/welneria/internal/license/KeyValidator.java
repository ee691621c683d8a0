package com.welneria.internal.license;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks the signed part of a licence key. A key carries an id and, after '#', a check text; the
 * check text must equal the code computed from the key's signed part (or, for short keys, its
 * id) with the three numbers a checker passes. Nothing here makes keys.
 */
public abstract class KeyValidator {
    private static final char[] DEFAULT_KEY_CHARS = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int KEY_CODE_LENGTH = 16;
    private static final int SHORT_KEY_CODE_LENGTH = 8;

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
        return checkText.equals(code(signedPart, a, b, c, KEY_CODE_LENGTH));
    }

    protected boolean verifyShortKey(String checkText, String id, int a, int b, int c) {
        return checkText.equals(code(id, a, b, c, SHORT_KEY_CODE_LENGTH));
    }

    private String code(String text, int a, int b, int c, int length) {
        char[] chars = getKeyChars() != null ? getKeyChars() : DEFAULT_KEY_CHARS;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update((getKeyType() + ":" + a + ":" + b + ":" + c + ":").getBytes(StandardCharsets.UTF_8));
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder(length);
            for (int i = 0; i < length; i++) {
                result.append(chars[(hash[i] & 0xff) % chars.length]);
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
