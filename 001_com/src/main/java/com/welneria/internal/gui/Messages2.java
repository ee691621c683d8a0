/*
 * Looks texts up in one resource bundle loaded on first use. The fallback is the key itself unless
 * getMessageOrDefault is given another default, and getString, getMessage and message behave
 * alike.
 */
package com.welneria.internal.gui;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the UI framework, read from the bundle com/welneria/internal/gui/messages.properties.
 * Arguments are filled in with MessageFormat; a missing key yields the key itself.
 */
public class Messages2 {
    private static final String BUNDLE_NAME = "com.welneria.internal.gui.messages";
    private static ResourceBundle bundle;

    private static synchronized ResourceBundle getBundle() {
        if (bundle == null) {
            bundle = ResourceBundle.getBundle(BUNDLE_NAME);
        }
        return bundle;
    }

    public static String getString(String key, Object... args) {
        return getMessageOrDefault(key, key, args);
    }

    public static String getMessage(String key, Object... args) {
        return getMessageOrDefault(key, key, args);
    }

    public static String message(String key, Object... args) {
        return getMessageOrDefault(key, key, args);
    }

    public static String getMessageOrDefault(String key, String defaultText, Object... args) {
        String text;
        try {
            text = getBundle().getString(key);
        } catch (MissingResourceException e) {
            // A missing bundle also lands here, since getBundle runs inside the try; bundle then
            // stays null and loading is tried again on the next call.
            text = defaultText;
        }
        // MessageFormat runs only when there are arguments, so a text without them keeps its
        // quotes and braces as written; ("{0} files", 3) gives "3 files".
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
