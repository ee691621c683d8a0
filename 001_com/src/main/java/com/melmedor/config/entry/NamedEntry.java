/*
 * Stores one name under an element name chosen by the caller. Subclasses add their own attributes
 * through the writeProperties and readProperties hooks, which run after the name in both
 * directions.
 */
package com.melmedor.config.entry;

import com.melmedor.config.ConfigElement;
import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

/** An element named tag with a "name" attribute; subclasses add their properties. */
public class NamedEntry extends ConfigElement {
    private final String tag;
    private String name = "";

    public NamedEntry(TransformableConfig root, String tag) {
        super(root);
        this.tag = tag;
    }

    public String getName(boolean resolve) {
        return resolvePath(name, resolve);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        // Fires before assigning, so listeners still see the old name in the field.
        fire("name", this.name, name);
        this.name = name;
    }

    @Override
    public void writeToXml(Element parent) {
        Element element = new Element(tag);
        writeValue(element, "name", name);
        // Subclass attributes are added to the element before it is attached to the parent.
        writeProperties(element);
        appendChild(element, parent);
    }

    @Override
    public void readFromXml(Element element) {
        name = readString(element, "name", name);
        readProperties(element);
    }

    protected void writeProperties(Element element) {
    }

    protected void readProperties(Element element) {
    }
}
