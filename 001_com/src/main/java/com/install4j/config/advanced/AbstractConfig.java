package com.install4j.config.advanced;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import java.io.File;

import org.jdom2.Element;

/**
 * Settings kept in a child element of their own, named by the subclass. The subclass writes and
 * reads its values on that element through writeExtras and readExtras.
 */
public abstract class AbstractConfig extends RootedConfig {
    private final String elementName;

    protected AbstractConfig(TransformableConfig root, String elementName) {
        super(root);
        this.elementName = elementName;
    }

    public void writeTo(Element parent) {
        Element element = new Element(elementName);
        writeExtras(element);
        addChild(element, parent);
    }

    /**
     * A missing child element leaves every value unchanged.
     */
    public void readFrom(Element parent) {
        Element element = parent.getChild(elementName);
        if (element != null) {
            readExtras(element);
        }
    }

    /**
     * Whether these settings override the defaults of the project.
     */
    protected boolean isOverridden() {
        return false;
    }

    /**
     * Rebases stored relative paths when the project file moves; the base holds none.
     */
    public void projectFileMoved(File oldProjectFile, File newProjectFile) {
    }

    protected void writeExtras(Element element) {
    }

    protected void readExtras(Element element) {
    }
}
