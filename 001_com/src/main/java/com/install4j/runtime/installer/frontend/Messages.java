package com.install4j.runtime.installer.frontend;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of the installer in the current language. Keys of installer messages are written
 * with a leading dot in the code (".FullInstallation") and without it in message files.
 */
public class Messages {
    private static volatile ResourceBundle messages;

    public static void setMessages(ResourceBundle bundle) {
        messages = bundle;
    }

    public static String keyWithoutLeadingDot(String key) {
        return key.startsWith(".") ? key.substring(1) : key;
    }

    /**
     * Throws MissingResourceException for an unknown key or when no messages are set.
     */
    public static String getString(String key) {
        ResourceBundle bundle = messages;
        if (bundle == null) {
            throw new MissingResourceException("No messages", Messages.class.getName(), key);
        }
        return bundle.getString(keyWithoutLeadingDot(key));
    }

    public static String format(String pattern, Object... arguments) {
        return MessageFormat.format(pattern, arguments);
    }
}
