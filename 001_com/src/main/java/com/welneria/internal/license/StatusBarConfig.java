/*
 * Holds one status-bar setting, the seconds a message stays shown, and writes and reads it as the
 * messageSeconds entry of an XML element.
 */
package com.welneria.internal.license;

import com.welneria.internal.util.XmlProperties;

import org.jdom2.Element;

/**
 * Settings of a window's status bar: how many seconds a message stays (0: until replaced).
 */
public class StatusBarConfig extends XmlProperties {
    private static final int DEFAULT_MESSAGE_SECONDS = 10;
    private int messageSeconds = DEFAULT_MESSAGE_SECONDS;

    public int getMessageSeconds() {
        return messageSeconds;
    }

    public void setMessageSeconds(int messageSeconds) {
        // The old value is passed before the field is overwritten; swapping these two lines would
        // report the new value as the old one.
        firePropertyChange("messageSeconds", this.messageSeconds, messageSeconds);
        this.messageSeconds = messageSeconds;
    }

    @Override
    public void write(Element element) {
        writeValue(element, "messageSeconds", messageSeconds, DEFAULT_MESSAGE_SECONDS);
    }

    @Override
    public void read(Element element) {
        messageSeconds = readValue(element, "messageSeconds", messageSeconds);
    }
}
