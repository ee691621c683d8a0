/*
 * Stores a pair of string values, version and line, and writes them as "version" and "line" values
 * under a new "options" element. Setters fire a change before storing the new value. equals and
 * hashCode cover both values. Copies go through copy, and both createCopy and clone route into the
 * superclass.
 */
package com.melmedor.b.settings;

import com.welneria.internal.util.XmlProperties;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

public class JavaOption extends RootedConfig implements Cloneable {

    private static final String OPTIONS_ELEMENT = "options";
    public static final String VERSION_ELEMENT = "version";
    public static final String LINE_ELEMENT = "line";

    private String version = "";
    private String line = "";

    public JavaOption(TransformableConfig root) {
        super(root);
    }

    /**
     * Applies resolvePath to the stored line with the given flag; getVersion does the same for
     * version.
     */
    public String getLine(boolean makeAbsolute) {
        return resolvePath(line, makeAbsolute);
    }

    public void setLine(String line) {
        fire(LINE_ELEMENT, this.line, line);

        this.line = line;
    }

    public String getVersion(boolean makeAbsolute) {
        return resolvePath(version, makeAbsolute);
    }

    public void setVersion(String version) {
        fire(VERSION_ELEMENT, this.version, version);

        this.version = version;
    }

    @Override
    public void write(Element element) {
        Element optionsElem = new Element(OPTIONS_ELEMENT);

        writeValue(optionsElem, VERSION_ELEMENT, version);
        writeValue(optionsElem, LINE_ELEMENT, line);

        // read expects to be handed this "options" element itself, because it reads the values
        // from the element it receives.
        element.addContent(optionsElem);
    }

    @Override
    public void read(Element element) {
        // Missing values fall back to the current fields.
        version = readValue(element, VERSION_ELEMENT, version);
        line = readValue(element, LINE_ELEMENT, line);
    }

    public JavaOption copy() {
        return (JavaOption) super.copy();
    }

    protected JavaOption cloneTyped() throws CloneNotSupportedException {
        return (JavaOption) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        JavaOption that = (JavaOption) o;

        if (!version.equals(that.version)) return false;
        if (!line.equals(that.line)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = version.hashCode();
        // Standard 31-based combination of both fields, consistent with equals.
        result = 31 * result + line.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // For version "a" and line "b" this gives "a: b".
        return version + ": " + line;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return cloneTyped();
    }

    @Override
    public XmlProperties createCopy() {
        return copy();
    }
}
