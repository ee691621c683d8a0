/*
 * Holds the remembered path and the message overrides that each config file stores. write nests
 * both under one "settings" child. read takes them from that child.
 */
package com.melmedor.license;

import com.welneria.internal.util.XmlProperties;
import com.melmedor.b.settings.MessageSet;

import org.jdom2.Element;

/**
 * Settings every config file carries: the path it was last opened from and its overridden
 * messages.
 */
public class ConfigSettings extends XmlProperties {
    private static final String SETTINGS_ELEMENT = "settings";
    private String path = "";
    private final MessageSet messageSet = new MessageSet(null);

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public MessageSet getMessageSet() {
        return messageSet;
    }

    @Override
    public void write(Element element) {
        Element settingsElement = new Element(SETTINGS_ELEMENT);
        writeValue(settingsElement, "path", path, "");
        messageSet.write(settingsElement);
        element.addContent(settingsElement);
    }

    @Override
    public void read(Element element) {
        Element settingsElement = element.getChild(SETTINGS_ELEMENT);
        // The message set is read only when the child exists, so a missing element leaves the
        // current messages unchanged.
        path = readString(settingsElement, "path", "");
        if (settingsElement != null) {
            messageSet.read(settingsElement);
        }
    }
}
