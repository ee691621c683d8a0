/*
 * Holds the external parametrization settings of one bean config and moves them to and from an
 * "externalParametrization" child element. Setters report each change through firePropertyChange
 * before storing it, while readFrom assigns the fields directly. writeTo and readFrom work as a
 * pair: writeTo leaves the element out when every setting is at its default, and readFrom then
 * finds no element and keeps the current values.
 */
package com.install4j.config.beans;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * Whether the properties of a form component or group can be set from outside the installer,
 * under which name, and which of its properties are offered. Stored as an
 * "externalParametrization" child of the bean's element.
 */
public class ExternalParametrization extends RootedConfig {
    /**
     * Used both as the initial mode and as the default that writeTo and readFrom pass for the mode
     * attribute.
     */
    public static final ParametrizationMode DEFAULT_MODE = ParametrizationMode.ALL;

    private static final String ELEMENT_NAME = "externalParametrization";
    private static final String USE_EXTERNAL_ATTR = "useExternal";
    private static final String NAME_ATTR = "name";
    private static final String MODE_ATTR = "mode";
    private static final String PROPERTY_ELEMENT = "property";

    private boolean useExternal;
    private ParametrizationMode mode = DEFAULT_MODE;
    private List<String> propertyNames = new ArrayList<>();

    public ExternalParametrization(TransformableConfig root) {
        super(root);
    }

    public boolean isUseExternal() {
        return useExternal;
    }

    public void setUseExternal(boolean useExternal) {
        firePropertyChange(USE_EXTERNAL_ATTR, this.useExternal, useExternal);
        this.useExternal = useExternal;
    }

    public ParametrizationMode getMode() {
        return mode;
    }

    public void setMode(ParametrizationMode mode) {
        firePropertyChange(MODE_ATTR, this.mode, mode);
        this.mode = mode;
    }

    public List<String> getPropertyNames() {
        return propertyNames;
    }

    public void setPropertyNames(List<String> propertyNames) {
        firePropertyChange(PROPERTY_ELEMENT, this.propertyNames, propertyNames);
        this.propertyNames = propertyNames;
    }

    public List<String> getDefaultPropertyNames() {
        return new ArrayList<>();
    }

    public void writeTo(Element parent) {
        // Nothing is written when the settings equal those of a fresh instance: useExternal false,
        // an empty name, mode ALL and no property names.
        if (!useExternal && getName().isEmpty() && mode == DEFAULT_MODE && propertyNames.isEmpty()) {
            return;
        }
        Element element = new Element(ELEMENT_NAME);
        writeBoolean(element, USE_EXTERNAL_ATTR, useExternal, false);
        writeString(element, NAME_ATTR, getName(), "");
        writeEnum(element, MODE_ATTR, mode, DEFAULT_MODE);
        for (String propertyName : propertyNames) {
            element.addContent(new Element(PROPERTY_ELEMENT).setText(propertyName));
        }
        parent.addContent(element);
    }

    public void readFrom(Element parent) {
        Element element = parent.getChild(ELEMENT_NAME);
        // A missing element leaves all fields as they were, so a new instance keeps its defaults.
        if (element == null) {
            return;
        }
        useExternal = readBoolean(element, USE_EXTERNAL_ATTR, false);
        setName(readString(element, NAME_ATTR, ""));
        mode = (ParametrizationMode) readEnum(element, MODE_ATTR, DEFAULT_MODE);
        // A new list replaces the old one, so names read earlier do not pile up; each property
        // child adds one name in document order.
        propertyNames = new ArrayList<>();
        for (Element propertyElement : element.getChildren(PROPERTY_ELEMENT)) {
            propertyNames.add(propertyElement.getText());
        }
    }
}
