package com.melmedor.config;

import org.jdom2.Element;

/**
 * Settings kept in one child element of the project root ("application"): they know whether they
 * changed since the last load or save, and resolve compiler variables through the root.
 */
public abstract class ElementConfig extends RootedConfig {
    private static final String ELEMENT = "application";
    private static final String BASE_DIRECTORY = "baseDir";
    private String baseDirectory = "";
    private transient boolean saved = true;

    protected ElementConfig(TransformableConfig root) {
        super(root);
    }

    public void onLoad(Element projectRoot) {
        Element element = projectRoot.getChild(ELEMENT);
        if (element != null) {
            baseDirectory = readPath(element, BASE_DIRECTORY, "");
            readFromElement(element);
        }
        saved = true;
    }

    public void onSave(Element projectRoot) {
        Element element = new Element(ELEMENT);
        writeValue(element, BASE_DIRECTORY, baseDirectory, "");
        saveToElement(element);
        projectRoot.addContent(element);
        saved = true;
    }

    protected abstract void readFromElement(Element element);

    protected abstract void saveToElement(Element element);

    /** The directory relative paths of the project are resolved against ("" is the project's folder). */
    public String getBaseDirectory() {
        return baseDirectory;
    }

    public boolean isSaved() {
        return saved;
    }

    protected void fireChange(String key, Object oldValue, Object newValue) {
        saved = false;
        fire(key, oldValue, newValue);
    }

    /** The value, with compiler variables replaced when resolve is true. */
    protected String resolveValue(String value, boolean resolve) {
        return resolve && getRoot() != null ? getRoot().getPathResolver().resolve(value) : value;
    }
}
