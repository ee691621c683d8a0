/*
 * Base for settings objects that write their values into a JDOM element and read them back.
 * Subclasses implement the writeXml and readXml hooks and call the typed helpers, which end in set
 * for writing and in parse or readPath for reading. toXml and parse are the two halves of the text
 * format. Change listeners live in a transient PropertyChangeSupport that is made on the first
 * registration, so an object that never had a listener sends nothing.
 */
package com.welneria.internal.util;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

import org.jdom2.Element;

/**
 * Base of the persisted settings objects. Every value is kept as an attribute of the element a
 * settings object is written to; a value equal to its default is left out (unless isPreserve),
 * and a missing attribute reads back as the fallback passed in, usually the current value.
 * Setters report changes through firePropertyChange. copy() is a deep copy by serialization, so
 * fields that must not be copied are transient.
 */
public abstract class XmlProperties implements Serializable {
    /**
     * Transient, so copy() never carries listeners into the copy, and the field stays null until a
     * listener is registered.
     */
    private transient PropertyChangeSupport changeSupport;

    /**
     * write and read only call the hooks, so a subclass that does not override writeXml and
     * readXml writes and reads nothing.
     */
    public void write(Element element) {
        writeXml(element);
    }

    public void read(Element element) {
        readXml(element);
    }

    /** Writes the properties into the element; the hook that write calls. */
    protected void writeXml(Element element) {
    }

    /** Reads the properties from the element; the hook that read calls. */
    protected void readXml(Element element) {
    }

    /**
     * Serializes this object into a byte array and reads it back as a new object graph.
     * Non-transient fields are copied along, and transient ones come back as their defaults (null,
     * 0, false). A field value that is not Serializable makes writeObject throw, which ends up as
     * a RuntimeException.
     */
    public XmlProperties copy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (XmlProperties) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            // Checked failures are wrapped, so callers of copy and deepCopy need no throws clause.
            throw new RuntimeException(e);
        }
    }

    public XmlProperties deepCopy() {
        return copy();
    }

    /**
     * Set when settings are written back in preserve mode: values equal to their defaults are
     * written too. Subclasses that know such a mode override this.
     */
    protected boolean isPreserve() {
        // With the default false, writeValue, the four-argument writeText and writePathNonDefault
        // leave out values equal to their defaults.
        return false;
    }

    /**
     * Paths naming the null device are kept as written and not converted to local separators.
     */
    protected boolean isNullPath(String value) {
        // "/dev/null" must match exactly, while "NUL" matches in any case, so "nul" is also kept
        // as written.
        return value.equals("/dev/null") || value.equalsIgnoreCase("NUL");
    }

    // ---- listeners ----

    protected void resetCopy() {
        // Drops the listeners of this object. After this, firePropertyChange sends nothing until a
        // listener is added again.
        changeSupport = null;
    }

    /**
     * Adding a listener is what creates the change support.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        getChangeSupport().addPropertyChangeListener(listener);
    }

    /**
     * A listener added with a name gets only the events fired for that property name.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getChangeSupport().addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Removing also goes through getChangeSupport, so it can create an empty support object when
     * none existed; that sends nothing.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        getChangeSupport().removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getChangeSupport().removePropertyChangeListener(propertyName, listener);
    }

    /**
     * addChangeListener and addConfigListener, and their remove forms, act the same as the
     * property-change methods for all properties.
     */
    public void addChangeListener(PropertyChangeListener listener) {
        addPropertyChangeListener(listener);
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        removePropertyChangeListener(listener);
    }

    public void addConfigListener(PropertyChangeListener listener) {
        addPropertyChangeListener(listener);
    }

    public void removeConfigListener(PropertyChangeListener listener) {
        removePropertyChangeListener(listener);
    }

    /**
     * Made on first use, because the field is transient and is null both after construction and
     * after copy().
     */
    private PropertyChangeSupport getChangeSupport() {
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        return changeSupport;
    }

    /**
     * Tells the listeners; nothing is sent when old and new value are equal.
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // This reads the field and not getChangeSupport, so firing never creates a support object.
        // PropertyChangeSupport still sends an event when old and new are both null.
        if (changeSupport != null) {
            changeSupport.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    /**
     * All of these aliases end in firePropertyChange. The int and boolean forms box their values,
     * so equal primitives compare equal and send nothing.
     */
    protected void fire(String propertyName, Object oldValue, Object newValue) {
        firePropertyChange(propertyName, oldValue, newValue);
    }

    protected void fireStringChange(String propertyName, String oldValue, String newValue) {
        firePropertyChange(propertyName, oldValue, newValue);
    }

    protected void fireIntChange(String propertyName, int oldValue, int newValue) {
        firePropertyChange(propertyName, oldValue, newValue);
    }

    protected void fireBooleanChange(String propertyName, boolean oldValue, boolean newValue) {
        firePropertyChange(propertyName, oldValue, newValue);
    }

    protected void notifyChanged(String propertyName, Object oldValue, Object newValue) {
        firePropertyChange(propertyName, oldValue, newValue);
    }

    protected void recordChange(String propertyName, Object oldValue, Object newValue) {
        firePropertyChange(propertyName, oldValue, newValue);
    }

    // ---- static attribute access ----

    /**
     * Sets the attribute name to the XML form of value; a null value leaves the attribute out.
     */
    public static void set(Element element, String name, Object value) {
        // toXml chooses the text form, and JDOM setAttribute replaces an attribute of the same
        // name that is already on the element.
        if (value != null) {
            element.setAttribute(name, toXml(value));
        }
    }

    /**
     * Writes even a value equal to its default; only null is left out.
     */
    public static void addProperty(Element element, String name, Object value) {
        set(element, name, value);
    }

    /**
     * The static put helpers leave out defaults through putProperty and have no preserve mode, as
     * they have no object to ask.
     */
    public static void putStringProperty(Element element, String name, String value, String defaultValue) {
        putProperty(element, name, value, defaultValue);
    }

    public static void putIntProperty(Element element, String name, int value, int defaultValue) {
        putProperty(element, name, value, defaultValue);
    }

    public static void putBooleanProperty(Element element, String name, boolean value, boolean defaultValue) {
        putProperty(element, name, value, defaultValue);
    }

    public static void putEnumProperty(Element element, String name, Enum value, Enum defaultValue) {
        putProperty(element, name, value, defaultValue);
    }

    /**
     * Objects.equals counts two nulls as equal. A null value therefore writes nothing whatever the
     * default is: it is either equal to it or skipped by set.
     */
    private static void putProperty(Element element, String name, Object value, Object defaultValue) {
        if (!Objects.equals(value, defaultValue)) {
            set(element, name, value);
        }
    }

    public static String getStringProperty(Element element, String name, String defaultValue) {
        return parse(element, name, defaultValue);
    }

    public static int getIntProperty(Element element, String name, int defaultValue) {
        // The boxed fallback is never null, so parse returns an Integer in every case, either
        // parsed or the fallback, and the result unboxes without error.
        return parse(element, name, defaultValue);
    }

    public static boolean getBooleanProperty(Element element, String name, boolean defaultValue) {
        return parse(element, name, defaultValue);
    }

    public static Enum getEnumProperty(Element element, String name, Enum defaultValue) {
        return parse(element, name, defaultValue);
    }

    /**
     * The order matters: an enum that implements XMLEnum must meet the first branch, so its XML
     * value is written and not its constant name. Example: opaque red gives "ffff0000", because
     * getRGB includes the alpha byte.
     */
    static String toXml(Object value) {
        if (value instanceof XMLEnum xmlEnum) {
            return xmlEnum.getXMLValue();
        } else if (value instanceof Enum<?> e) {
            return e.name();
        } else if (value instanceof byte[] bytes) {
            // Standard Base64 with padding.
            return Base64.getEncoder().encodeToString(bytes);
        } else if (value instanceof Color color) {
            return Integer.toHexString(color.getRGB());
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * The attribute parsed to the type of fallback, or fallback when it is missing or can't be
     * read as that type. A null fallback returns the attribute text.
     */
    @SuppressWarnings("unchecked")
    static <T> T parse(Element element, String name, T fallback) {
        // A null element reads as a missing attribute, so callers can pass a child element that is
        // not there.
        String text = element == null ? null : element.getAttributeValue(name);
        if (text == null) {
            return fallback;
        }
        try {
            Object value;
            // The checks run in the same order as in toXml, XMLEnum before Enum, so XML values are
            // looked up and not constant names.
            if (fallback == null || fallback instanceof String) {
                value = text;
            } else if (fallback instanceof Boolean) {
                value = Boolean.valueOf(text);
            } else if (fallback instanceof Integer) {
                // Numbers are trimmed but text is not. A malformed number throws
                // NumberFormatException, which the catch below handles as an
                // IllegalArgumentException.
                value = Integer.valueOf(text.trim());
            } else if (fallback instanceof Long) {
                value = Long.valueOf(text.trim());
            } else if (fallback instanceof Double) {
                value = Double.valueOf(text.trim());
            } else if (fallback instanceof Color) {
                // The text is parsed as a long because alpha values from 80 upward overflow int
                // parsing, and the int cast restores the sign. Example: "ffff0000" gives
                // 4294901760, then -65536, which is opaque red.
                value = new Color((int) Long.parseLong(text.trim(), 16), true);
            } else if (fallback instanceof XMLEnum xmlEnum) {
                // fromXMLValue returns null for an unknown value, and the null check below turns
                // that into the fallback.
                value = XMLEnum.fromXMLValue(xmlEnum, text);
            } else if (fallback instanceof Enum<?> e) {
                // getDeclaringClass gives the enum type even for constants with bodies; an unknown
                // name throws IllegalArgumentException, which returns the fallback.
                value = Enum.valueOf(e.getDeclaringClass(), text);
            } else {
                // A fallback type with no parser, such as byte[] or File, always reads as the
                // fallback, even when the attribute is present.
                return fallback;
            }
            // The cast is unchecked. The parsed value has the fallback's type, except that a null
            // fallback returns the String text whatever T is.
            return value == null ? fallback : (T) value;
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    // ---- typed reads: the attribute key of element, or fallback when missing ----

    protected <T> T readValue(Element element, String key, T fallback) {
        return parse(element, key, fallback);
    }

    protected String readString(Element element, String key, String fallback) {
        return parse(element, key, fallback);
    }

    /**
     * These read helpers are all parse under other names. Passing the current field as fallback
     * keeps it when the attribute is missing.
     */
    protected boolean readBoolean(Element element, String key, boolean fallback) {
        return parse(element, key, fallback);
    }

    protected int readInt(Element element, String key, int fallback) {
        return parse(element, key, fallback);
    }

    protected Enum readEnum(Element element, String key, Enum fallback) {
        return parse(element, key, fallback);
    }

    protected <T> T readAttribute(Element element, String key, T fallback) {
        return parse(element, key, fallback);
    }

    protected boolean readBooleanAttribute(Element element, String key, boolean fallback) {
        return parse(element, key, fallback);
    }

    protected int readIntAttribute(Element element, String key, int fallback) {
        return parse(element, key, fallback);
    }

    protected String readStringAttribute(Element element, String key, String fallback) {
        return parse(element, key, fallback);
    }

    protected String getStringAttribute(Element element, String key, String fallback) {
        return parse(element, key, fallback);
    }

    protected int getIntAttribute(Element element, String key, int fallback) {
        return parse(element, key, fallback);
    }

    protected Enum getEnumAttribute(Element element, String key, Enum fallback) {
        return parse(element, key, fallback);
    }

    /**
     * Expects the hex form that writeColor produces through toXml.
     */
    protected Color readColor(Element element, String key, Color fallback) {
        return parse(element, key, fallback);
    }

    /**
     * Paths are stored with '/' and read back with the local separator.
     */
    protected String readPath(Element element, String key, String fallback) {
        // This bypasses parse: a path is read as raw text and only its separator is changed.
        // Example: on Windows "lib/app.jar" reads as "lib\app.jar"; where the separator is '/',
        // nothing changes.
        String value = element == null ? null : element.getAttributeValue(key);
        if (value == null) {
            return fallback;
        }
        return isNullPath(value) ? value : value.replace('/', File.separatorChar);
    }

    protected String readPathAttribute(Element element, String key, String fallback) {
        return readPath(element, key, fallback);
    }

    protected String getPathAttribute(Element element, String key, String fallback) {
        return readPath(element, key, fallback);
    }

    // ---- typed writes: value goes to the attribute key unless it equals defaultValue ----

    protected void writeValue(Element element, String key, Object value, Object defaultValue) {
        // Preserve mode writes the value even when it is equal to the default, and set still
        // leaves out null. Example: value 5 with default 5 writes nothing unless isPreserve() is
        // true.
        if (isPreserve() || !Objects.equals(value, defaultValue)) {
            set(element, key, value);
        }
    }

    /**
     * No default check and no preserve check; only null is left out.
     */
    protected void writeValue(Element element, String key, Object value) {
        set(element, key, value);
    }

    /**
     * The typed write helpers that take a default all go through writeValue. Example:
     * writeBoolean(e, "x", false, false) writes nothing, while writeBoolean(e, "x", true, false)
     * writes "true".
     */
    protected void writeString(Element element, String key, String value, String defaultValue) {
        writeValue(element, key, value, defaultValue);
    }

    protected void writeBoolean(Element element, String key, boolean value, boolean defaultValue) {
        writeValue(element, key, value, defaultValue);
    }

    /**
     * Always writes, since a boolean is never null.
     */
    protected void writeBoolean(Element element, String key, boolean value) {
        set(element, key, value);
    }

    protected void writeEnum(Element element, String key, Enum value, Enum defaultValue) {
        writeValue(element, key, value, defaultValue);
    }

    /**
     * Written through the XMLEnum branch of toXml, so the XML value is stored; a null value writes
     * nothing.
     */
    protected void writeEnum(Element element, String key, XMLEnum value) {
        set(element, key, value);
    }

    protected void writeXmlEnum(Element element, String key, XMLEnum value) {
        set(element, key, value);
    }

    protected void writeAttribute(Element element, String key, Object value, Object defaultValue) {
        writeValue(element, key, value, defaultValue);
    }

    /**
     * writeAttribute, setAttribute and setIntAttribute without a default write every non-null
     * value.
     */
    protected void writeAttribute(Element element, String key, Object value) {
        set(element, key, value);
    }

    protected void setAttribute(Element element, String key, Object value) {
        set(element, key, value);
    }

    protected void setIntAttribute(Element element, String key, int value) {
        set(element, key, value);
    }

    protected void writeBooleanAttribute(Element element, String key, boolean value, boolean defaultValue) {
        writeValue(element, key, value, defaultValue);
    }

    protected void writeIntAttribute(Element element, String key, int value, int defaultValue) {
        writeValue(element, key, value, defaultValue);
    }

    protected void writeStringAttribute(Element element, String key, String value, String defaultValue) {
        writeValue(element, key, value, defaultValue);
    }

    /**
     * Despite the set prefix, this one leaves out defaults like writeValue does, unlike the
     * three-argument setAttribute.
     */
    protected void setStringAttribute(Element element, String key, String value, String defaultValue) {
        writeValue(element, key, value, defaultValue);
    }

    protected void setEnumAttribute(Element element, String key, Enum value, Enum defaultValue) {
        writeValue(element, key, value, defaultValue);
    }

    protected void writeNonDefault(Element element, String key, String value, String defaultValue) {
        writeValue(element, key, value, defaultValue);
    }

    protected void writeColor(Element element, String key, Color value, Color defaultValue) {
        writeValue(element, key, value, defaultValue);
    }

    protected void writePathNonDefault(Element element, String key, String value, String defaultValue) {
        // The null check comes first because value.equals and value.replace are called on it. The
        // separator becomes '/', and readPath reverses this. Example: "lib\app.jar" on Windows is
        // stored as "lib/app.jar".
        if (value != null && (isPreserve() || !value.equals(defaultValue))) {
            set(element, key, isNullPath(value) ? value : value.replace(File.separatorChar, '/'));
        }
    }

    protected void writePathAttribute(Element element, String key, String value, String defaultValue) {
        writePathNonDefault(element, key, value, defaultValue);
    }

    protected void setPathAttribute(Element element, String key, String value, String defaultValue) {
        writePathNonDefault(element, key, value, defaultValue);
    }

    // ---- child elements ----

    /**
     * A child element name holding the text value.
     */
    protected void writeText(Element element, String name, String value) {
        // Each call adds a new child, so writing the same name twice gives two children, and
        // readText returns only the first.
        if (value != null) {
            element.addContent(new Element(name).setText(value));
        }
    }

    protected void writeText(Element element, String name, String value, String defaultValue) {
        // Uses the same default rule as writeValue, and a null value still writes nothing through
        // the three-argument writeText.
        if (isPreserve() || !Objects.equals(value, defaultValue)) {
            writeText(element, name, value);
        }
    }

    protected void writeTextValue(Element element, String name, String value) {
        writeText(element, name, value);
    }

    protected String readText(Element element, String name, String fallback) {
        Element child = element == null ? null : element.getChild(name);
        // getText gives the text with its white space kept; an empty child element reads as "" and
        // not as the fallback.
        return child == null ? fallback : child.getText();
    }

    /**
     * A child element name with one "entry" child per list item.
     */
    protected void writeList(Element element, String name, List<String> values) {
        // An empty list still writes the name element, with no entry children.
        Element listElement = new Element(name);
        for (String value : values) {
            listElement.addContent(new Element("entry").setText(value));
        }
        element.addContent(listElement);
    }

    /**
     * addChild, addElement and addChildElement all append child at the end of parent's content;
     * the child is the first argument.
     */
    protected void addChild(Element child, Element parent) {
        parent.addContent(child);
    }

    protected void addElement(Element child, Element parent) {
        parent.addContent(child);
    }

    protected void addChildElement(Element child, Element parent) {
        parent.addContent(child);
    }
}
