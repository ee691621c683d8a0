/*
 * Holds one log entry: text, a type and an optional key. The public constructor formats the text
 * through the type, while withPrefix builds a copy without formatting again, so the prefix goes in
 * front of the formatted text. A KeyMatcher decides which keyed messages are filtered out and how
 * their key is shown.
 */
package com.melmedor;

import com.welneria.internal.gui.TextFormat.AnsiCodes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Message {
    private String text;
    private MessageType type;
    private String key;

    public Message(@NotNull String text, @NotNull MessageType type, @Nullable String key) {
        this(text, true, type, key);
    }

    private Message(@NotNull String text, boolean formatText, @NotNull MessageType type, @Nullable String key) {
        // Passing false keeps text that has already been formatted from being formatted a second
        // time.
        this.text = formatText ? type.format(text) : text;
        this.type = type;
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public String getStrippedText() {
        // Removes the ANSI escape sequences so console output shows plain text.
        return AnsiCodes.ANSI_PATTERN.matcher(text).replaceAll("");
    }

    public MessageType getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public boolean isType(@NotNull MessageType messageType) {
        return messageType == getType();
    }

    public boolean isVerbose() {
        return isType(MessageType.VERBOSE);
    }

    public boolean isWarning() {
        return isType(MessageType.WARNING);
    }

    public boolean isWarningWithKey() {
        return isWarning() && key != null;
    }

    public Message withPrefix(String prefix) {
        return new Message(prefix + text, false, type, key);
    }

    public boolean matchesKey(@NotNull KeyMatcher matcher) {
        // A message without a key never matches a filter.
        if (key != null) {
            return matcher.matches(key);
        }
        return false;
    }

    public String formatWithKey(@NotNull KeyMatcher matcher) {
        if (key != null) {
            // The type's prefix followed by the key as the matcher formats it; without a key the
            // result is empty.
            return type.getPrefix() + matcher.format(key);
        }
        return "";
    }

    /**
     * Supplied by the logger's filter: matches selects keys to hide, and format renders a key for
     * display.
     */
    public interface KeyMatcher {
        boolean matches(String key);

        String format(String key);
    }
}
