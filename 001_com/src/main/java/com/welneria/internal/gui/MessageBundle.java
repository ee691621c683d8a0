package com.welneria.internal.gui;

/**
 * The gui package's message bundle: the same texts as {@link Messages2}.
 */
public class MessageBundle extends Messages2 {
    public static String getStringWithDefault(String key, String defaultText, Object... args) {
        return getMessageOrDefault(key, defaultText, args);
    }
}
