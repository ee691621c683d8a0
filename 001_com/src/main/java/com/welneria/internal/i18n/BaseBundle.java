/*
 * Looks texts up in the ResourceBundle whose base name a subclass supplies, and falls back to a
 * default when either the bundle or the key is missing. Every public lookup goes through text, and
 * those that take arguments then go through the static format, so the same pattern rules apply
 * everywhere. Entry and its subclasses keep a text fixed when they are created, while LazyMessage,
 * an inner class, calls the outer bundle's text again each time it is used.
 */
package com.welneria.internal.i18n;

import com.welneria.internal.license.Help;
import com.welneria.internal.license.Link;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message bundle named by getBundleName, loaded on first use. A key that the bundle lacks
 * gives the default passed with it, or the key itself. Messages with arguments are formatted
 * with MessageFormat; "{0,comment:...}" placeholders are plain "{0}" placeholders with a note
 * for translators. Texts marked @Encrypted are handed on as they are.
 */
public abstract class BaseBundle {
    private ResourceBundle bundle;
    /**
     * Kept apart from bundle so a missing bundle is tried only once; later calls return null
     * without calling getBundle again.
     */
    private boolean loaded;

    protected abstract String getBundleName();

    /**
     * Synchronized so that concurrent first calls load the bundle only once.
     */
    private synchronized ResourceBundle getResourceBundle() {
        if (!loaded) {
            loaded = true;
            try {
                bundle = ResourceBundle.getBundle(getBundleName());
            } catch (MissingResourceException e) {
                bundle = null;
            }
        }
        return bundle;
    }

    protected String text(String key, String defaultText) {
        ResourceBundle resourceBundle = getResourceBundle();
        // containsKey guards getString, which throws MissingResourceException for an absent key.
        if (resourceBundle != null && resourceBundle.containsKey(key)) {
            return resourceBundle.getString(key);
        }
        return defaultText;
    }

    static String format(String pattern, Object... args) {
        // Without arguments the pattern is returned untouched, so quotes and braces in it are
        // never read by MessageFormat.
        if (args == null || args.length == 0) {
            return pattern;
        }
        // "{0,comment:file name} saved" becomes "{0} saved", and with "a.txt" gives "a.txt saved";
        // a comment runs only up to the first closing brace.
        return MessageFormat.format(pattern.replaceAll("\\{(\\d+),comment:[^}]*}", "{$1}"), args);
    }

    private String message(String key, Object... args) {
        // The key is its own default, so a missing key comes back as the key itself, formatted
        // with the arguments.
        return format(text(key, key), args);
    }

    public String getPlainMessage(String key, Object... args) {
        return message(key, args);
    }

    public String getHtmlMessage(String key, Object... args) {
        return message(key, args);
    }

    public String formatMessage(String key, Object... args) {
        return message(key, args);
    }

    public String formattedMessage(String key, Object... args) {
        return message(key, args);
    }

    public String messageWithArgs(String key, Object... args) {
        return message(key, args);
    }

    public String localizedMessage(String key, Object... args) {
        return message(key, args);
    }

    public String formatText(String key, Object... args) {
        return message(key, args);
    }

    public String formatTitle(String key, Object... args) {
        return message(key, args);
    }

    /**
     * Empty when the bundle lacks the key.
     */
    public String optionalMessage(String key, Object... args) {
        // With the empty default, a missing key formats to an empty string whatever the arguments
        // are.
        return format(text(key, ""), args);
    }

    public String messageOrDefault(String key, String defaultText) {
        return text(key, defaultText);
    }

    public String getMessageWithHint(String key, String defaultPattern) {
        return text(key, defaultPattern);
    }

    public String detailOrDefault(String key, String encoded) {
        return text(key, encoded);
    }

    /**
     * The text of prefix + "." + key, or key itself.
     */
    public String localized(String prefix, String key) {
        // Prefix "color" and key "red" look up "color.red" and fall back to "red".
        return text(prefix + "." + key, key);
    }

    public String decoded(String prefix, String encoded) {
        return text(prefix + "." + encoded, encoded);
    }

    public MessageEntry messageEntry(String key, String defaultText) {
        return new MessageEntry(key, text(key, defaultText));
    }

    public MessageSource messageSource(String key, String encoded) {
        return new MessageSource(key, text(key, encoded));
    }

    public Entry localizedEntry(String prefix, String key) {
        // The entry keeps the full prefixed key, and the text is the lookup result or the bare
        // key.
        return new Entry(prefix + "." + key, localized(prefix, key));
    }

    public Pair decodedPair(String prefix, String encoded) {
        return new Pair(prefix + "." + encoded, decoded(prefix, encoded));
    }

    public LazyMessage getLazyMessage(String key, String defaultText) {
        // Nothing is read from the bundle here; LazyMessage looks the text up on each use.
        return new LazyMessage(key, defaultText);
    }

    public LazyFormat getLazyFormat(String key, String defaultPattern) {
        return new LazyFormat(key, defaultPattern);
    }

    public Link linkOrDefault(String key, String defaultText) {
        return new Link(key, text(key, defaultText));
    }

    public Help helpOrDefault(String key, String encoded) {
        return new Help(key, text(key, encoded));
    }

    /**
     * A key with its text; toString gives the text.
     */
    public static class Entry {
        private final String key;
        private final String text;

        public Entry(String key, String text) {
            this.key = key;
            this.text = text;
        }

        public String getKey() {
            return key;
        }

        public String getText() {
            return text;
        }

        /**
         * Formats the text stored when the entry was built, with no new bundle lookup.
         */
        public String format(Object... args) {
            return BaseBundle.format(text, args);
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public static class Pair extends Entry {
        public Pair(String key, String text) {
            super(key, text);
        }
    }

    public static class MessageEntry extends Entry {
        public MessageEntry(String key, String text) {
            super(key, text);
        }
    }

    public static class MessageSource extends Entry {
        public MessageSource(String key, String text) {
            super(key, text);
        }
    }

    /**
     * Looks its text up only when used; format fills in the placeholders.
     */
    public class LazyMessage {
        private final String key;
        private final String defaultText;

        LazyMessage(String key, String defaultText) {
            this.key = key;
            this.defaultText = defaultText;
        }

        public String format(Object... args) {
            // Reads the bundle again on every call, through the enclosing BaseBundle instance.
            return BaseBundle.format(text(key, defaultText), args);
        }

        @Override
        public String toString() {
            return text(key, defaultText);
        }
    }

    public class LazyFormat extends LazyMessage {
        LazyFormat(String key, String defaultPattern) {
            super(key, defaultPattern);
        }
    }
}
