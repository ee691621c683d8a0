package com.install4j.config;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jdom2.Element;

/**
 * Base of the configs that are stored as one element of the project file and that carry an ID, an
 * optional custom ID chosen by the user and a name. The ID of a new config is the next sequence
 * number of its root.
 */
public abstract class ComponentConfig extends RootedConfig implements ConfigItem, Serializable {
    private static final String ID_ATTR = "id";
    private static final String CUSTOM_ID_ATTR = "customizedId";
    private static final String NAME_ATTR = "name";

    private String tagName;
    private String id;
    private String customId = "";
    private String name = "";

    protected ComponentConfig(TransformableConfig root, String tagName) {
        this(root, tagName, root == null ? "#" : String.valueOf(root.nextSequence()));
    }

    protected ComponentConfig(TransformableConfig root, String tagName, String id) {
        super(root);
        this.tagName = tagName;
        this.id = id;
    }

    /**
     * Sets the name of the element this config is stored in.
     */
    protected void registerElementName(String tagName) {
        this.tagName = tagName;
    }

    /**
     * The name of the element this config is stored in.
     */
    public String getTagName() {
        return tagName;
    }

    public ProjectConfig getProjectConfig() {
        return (ProjectConfig) getRoot();
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        String oldValue = this.id;
        this.id = id;
        setAttributeText(ID_ATTR, oldValue, id);
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        String oldValue = this.customId;
        this.customId = customId == null ? "" : customId;
        setAttributeText(CUSTOM_ID_ATTR, oldValue, this.customId);
    }

    /**
     * The custom ID when one is set, otherwise the generated ID.
     */
    public String getDisplayedId() {
        return customId.isEmpty() ? id : customId;
    }

    public String getName() {
        return name;
    }

    /**
     * The element's name is the configured name (RootedConfig's rename hook).
     */
    @Override
    public void setName(String name) {
        setBeanId(name);
    }

    public void setBeanId(String name) {
        String oldValue = this.name;
        this.name = name == null ? "" : name;
        setAttributeText(NAME_ATTR, oldValue, this.name);
    }

    @Override
    public String getConfiguredName(boolean resolve) {
        return resolve ? resolvePath(name, true) : name;
    }

    protected void setAttributeText(String name, String oldValue, String newValue) {
        firePropertyChange(name, oldValue, newValue);
    }

    protected void setAttributeValue(String name, Object oldValue, Object newValue) {
        firePropertyChange(name, oldValue, newValue);
    }

    protected void setAttributeFlag(String name, boolean oldValue, boolean newValue) {
        firePropertyChange(name, oldValue, newValue);
    }

    protected void setAttributeNumber(String name, int oldValue, int newValue) {
        firePropertyChange(name, oldValue, newValue);
    }

    /**
     * Unnamed configs, such as action lists, do not store a name.
     */
    protected boolean isNamed() {
        return true;
    }

    protected void writeElement(Element element) {
        element.setAttribute(ID_ATTR, id);
        writeString(element, CUSTOM_ID_ATTR, customId, "");
        if (isNamed()) {
            writeString(element, NAME_ATTR, name, "");
        }
    }

    protected void readElement(Element element) {
        id = element.getAttributeValue(ID_ATTR, id);
        if (getRoot() != null) {
            getRoot().updateMaxSequence(id);
        }
        customId = readString(element, CUSTOM_ID_ATTR, "");
        name = readString(element, NAME_ATTR, "");
    }

    /**
     * Appends this config to parent as an element named by its tag.
     */
    public void writeTo(Element parent) {
        Element element = new Element(tagName);
        writeElement(element);
        parent.addContent(element);
    }

    public void readFrom(Element element) {
        readElement(element);
    }

    /**
     * A deep copy through Java serialization. The copy keeps the IDs and is attached to the same
     * root.
     */
    public ComponentConfig copyForConfig() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            ComponentConfig copy;
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                copy = (ComponentConfig) in.readObject();
            }
            copy.setRoot(getRoot(), false);
            return copy;
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public ConfigItem copyForSettings() {
        return copyForConfig();
    }
}
