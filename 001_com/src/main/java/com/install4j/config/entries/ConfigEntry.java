package com.install4j.config.entries;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

/**
 * An entry of a list of top-level files, stored as an element named by its kind ("file",
 * "symlink", ...). Subclasses write and read their values on that element.
 */
public abstract class ConfigEntry extends RootedConfig {
    private final String nameKey;

    protected ConfigEntry(TransformableConfig root, String nameKey) {
        super(root);
        this.nameKey = nameKey;
    }

    public String getNameKey() {
        return nameKey;
    }

    /**
     * Appends this entry as a new element to parent.
     */
    public void writeTo(Element parent) {
        Element element = new Element(nameKey);
        writeXml(element);
        addChild(element, parent);
    }

    protected void writeXml(Element element) {
    }

    protected void readXml(Element element) {
    }

    /**
     * The kind of the entry as a label: "iconLocation" gives "Icon location".
     */
    @Override
    public String toString() {
        return Character.toUpperCase(nameKey.charAt(0)) + nameKey.substring(1).replaceAll("([A-Z])", " $1").toLowerCase();
    }
}
