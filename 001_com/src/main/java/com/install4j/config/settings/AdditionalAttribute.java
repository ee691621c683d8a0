/*
 * Holds one key/value pair, both empty strings at first, and saves it as an "attribute" element
 * with "key" and "value" attributes. The setters fire property change events named after those
 * same XML attributes, and writeTo and readFrom move the pair to and from XML.
 */
package com.install4j.config.settings;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

/**
 * A custom key/value attribute of an update descriptor entry, stored as an "attribute" element.
 */
public class AdditionalAttribute extends RootedConfig {
    private static final String ATTRIBUTE_ELEMENT = "attribute";
    private static final String KEY_ATTRIBUTE = "key";
    private static final String VALUE_ATTRIBUTE = "value";

    private String key = "";
    private String value = "";

    public AdditionalAttribute(TransformableConfig root) {
        super(root);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        firePropertyChange(KEY_ATTRIBUTE, this.key, key);
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        firePropertyChange(VALUE_ATTRIBUTE, this.value, value);
        this.value = value;
    }

    public void writeTo(Element parent) {
        Element element = new Element(ATTRIBUTE_ELEMENT);
        writeValue(element, KEY_ATTRIBUTE, key);
        writeValue(element, VALUE_ATTRIBUTE, value);
        addChild(element, parent);
    }

    /**
     * Receives the "attribute" element itself, not the parent that writeTo is given. Each read
     * gets the current field value and its result replaces the field.
     */
    public void readFrom(Element element) {
        key = readString(element, KEY_ATTRIBUTE, key);
        value = readString(element, VALUE_ATTRIBUTE, value);
    }
}
