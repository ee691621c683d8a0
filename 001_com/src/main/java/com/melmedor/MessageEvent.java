/*
 * Keeps a message's text, type and optional key. The public constructor formats the text for its
 * type. withPrefix goes through the private constructor, so an already formatted text is not
 * formatted a second time.
 */
package com.melmedor;

/** One message of a ProgressListener. The text is formatted for its type once, when created. */
public class MessageEvent {
    private final String text;
    private final MessageType type;
    private final String key;

    public MessageEvent(String text, MessageType type, String key) {
        this(type.format(text), type, key, false);
    }

    private MessageEvent(String text, MessageType type, String key, boolean formatted) {
        this.text = text;
        this.type = type;
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public MessageType getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public boolean isVerbose() {
        return type == MessageType.VERBOSE;
    }

    public boolean isWarning() {
        return type == MessageType.WARNING;
    }

    public boolean isError() {
        return type == MessageType.ERROR;
    }

    public MessageEvent withPrefix(String prefix) {
        return new MessageEvent(prefix + text, type, key, true);
    }
}
