package com.melmedor.config;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom2.Element;

/**
 * Settings kept as named values with defaults, written as attributes of one child element.
 * String values may hold variables and project-relative paths; get(key, true) resolves them.
 */
public abstract class ValueSettings extends RootedConfig {
    private final String elementName;
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Map<String, Object> values = new LinkedHashMap<>();

    protected ValueSettings(TransformableConfig root, String elementName) {
        super(root);
        this.elementName = elementName;
    }

    protected void define(String key, Object defaultValue) {
        defaults.put(key, defaultValue);
        values.put(key, defaultValue);
    }

    @SuppressWarnings("unchecked")
    protected <T> T value(String key) {
        return (T) values.get(key);
    }

    protected String string(String key, boolean resolve) {
        String value = value(key);
        return resolve && value != null ? resolvePath(value, true) : value;
    }

    protected boolean bool(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    protected void put(String key, Object value) {
        Object old = values.put(key, value);
        fire(key, old, value);
    }

    /** Settings of the same class with the same values are equal. */
    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && values.equals(((ValueSettings) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public void write(Element element) {
        Element child = new Element(elementName);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            writeValue(child, entry.getKey(), entry.getValue(), defaults.get(entry.getKey()));
        }
        element.addContent(child);
    }

    @Override
    public void read(Element element) {
        // Either the parent of this settings' element or the element itself.
        Element child = element.getName().equals(elementName) ? element : element.getChild(elementName);
        // Without the element, the current values are kept, as for settings written only when changed.
        if (child == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            values.put(entry.getKey(), readValue(child, entry.getKey(), entry.getValue()));
        }
    }
}
