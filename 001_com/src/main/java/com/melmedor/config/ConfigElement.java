package com.melmedor.config;

import org.jdom2.Element;

/** A config element written through writeToXml and read through readFromXml. */
public abstract class ConfigElement extends RootedConfig {
    protected ConfigElement(TransformableConfig root) {
        super(root);
    }

    public abstract void writeToXml(Element parent);

    public abstract void readFromXml(Element element);

    @Override
    public void write(Element element) {
        writeToXml(element);
    }

    @Override
    public void read(Element element) {
        readFromXml(element);
    }

    /** Default entries are not written. */
    protected boolean isDefaultEntry() {
        return false;
    }

    protected void appendChild(Element child, Element parent) {
        parent.addContent(child);
    }
}
