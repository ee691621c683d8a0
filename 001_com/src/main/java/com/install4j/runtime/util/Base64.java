package com.install4j.runtime.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text for binary data; decoding ignores line breaks and other whitespace.
 */
public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text.getBytes(StandardCharsets.US_ASCII));
    }
}
