/*
 * Holds one name value, written under an element whose tag is given to the constructor. Hooks let
 * subclasses skip the name and add extra content. write and read are final, so these hooks are the
 * only way to extend the format.
 */
package com.melmedor.b.settings;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

public class NamedEntry extends RootedConfig implements Cloneable {

    public static final String NAME_ELEMENT = "name";
    private static final String DEFAULT_NAME = "";

    private String name = DEFAULT_NAME;
    /**
     * Tag of the element that write creates; read takes the name from whatever element it is
     * given.
     */
    private String tagName;

    public NamedEntry(TransformableConfig root, String tagName) {
        super(root);

        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getName(boolean makeAbsolute) {
        return resolvePath(name, makeAbsolute);
    }

    public void setName(String name) {
        fire(NAME_ELEMENT, this.name, name);

        this.name = name;
    }

    @Override
    public final void write(Element element) {
        Element nameElem = new Element(tagName);
        if (isNameWritten()) {
            // The empty string is passed as the default for the name value.
            writeNonDefault(nameElem, NAME_ELEMENT, name, DEFAULT_NAME);
        }
        writeExtra(nameElem);

        addChild(nameElem, element);
    }

    @Override
    public final void read(Element element) {
        // The current name is the fallback when the element has no name value.
        name = readValue(element, NAME_ELEMENT, name);

        readExtra(element);
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Subclasses return false to leave the name out of the written element.
     */
    protected boolean isNameWritten() {
        return true;
    }

    protected void writeExtra(Element nameElem) {

    }

    protected void readExtra(Element element) {
    }

    @Override
    protected Object clone() {
        try {
            // Returns null instead of throwing when cloning is refused.
            return (NamedEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
