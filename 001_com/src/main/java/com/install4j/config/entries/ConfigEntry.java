package com.install4j.config.entries;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

/**
 * An entry of a list of top-level files, stored as an element named by its kind ("file",
 * "symlink", ...). Subclasses write and read their values on that element.
 */
public abstract class ConfigEntry extends RootedConfig {
    public static final String DMG_NAME_KEY = "dmgName";

    private final String nameKey;
    private String dmgName = "";

    protected ConfigEntry(TransformableConfig root, String nameKey) {
        super(root);
        this.nameKey = nameKey;
    }

    public String getNameKey() {
        return nameKey;
    }

    /**
     * The name of the entry at the top level of the DMG; resolve decides whether variables in it
     * are expanded.
     */
    public String getDmgName(boolean resolve) {
        return resolvePath(dmgName, resolve);
    }

    public void setDmgName(String dmgName) {
        String oldDmgName = this.dmgName;
        this.dmgName = dmgName;
        firePropertyChange(DMG_NAME_KEY, oldDmgName, dmgName);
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
        writeValue(element, DMG_NAME_KEY, dmgName, "");
    }

    protected void readXml(Element element) {
        dmgName = readString(element, DMG_NAME_KEY, dmgName);
    }

    /**
     * The kind of the entry as a label: "iconLocation" gives "Icon location".
     */
    @Override
    public String toString() {
        return Character.toUpperCase(nameKey.charAt(0)) + nameKey.substring(1).replaceAll("([A-Z])", " $1").toLowerCase();
    }
}
