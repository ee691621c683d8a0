/*
 * Holds the four settings of a launcher's .vmoptions file, and each setter fires a property change
 * to registered listeners before storing the value. write adds a child element only when some
 * value differs from its default, writing each attribute through the base helpers against that
 * same default. read fills the fields back from that element and keeps the current values for
 * missing attributes. reset restores all four defaults through the setters, so listeners hear each
 * change, while copy sets the fields directly on a new config with the same root.
 */
package com.install4j.config.associations;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.api.context.OverwriteMode;

import java.beans.PropertyChangeListener;

import org.jdom2.Element;

/**
 * The .vmoptions file generated for a launcher: mode, content, overwrite mode and Unix file mode.
 * Stored in a "vmOptionsFile" child element of the launcher.
 */
public class VmOptionsConfig extends RootedConfig {
    private static final String ELEMENT = "vmOptionsFile";
    private static final String MODE_KEY = "mode";
    private static final String OVERWRITE_MODE_KEY = "overwriteMode";
    private static final String FILE_MODE_KEY = "fileMode";
    private static final String CONTENT_ELEMENT = "content";

    private static final VmOptionsMode DEFAULT_MODE = VmOptionsMode.NONE;
    private static final OverwriteMode DEFAULT_OVERWRITE_MODE = OverwriteMode.ALWAYS_ASK_EXCEPT_FOR_UPDATE;
    private static final String DEFAULT_FILE_MODE = "644";

    private VmOptionsMode mode = DEFAULT_MODE;
    private String content = "";
    private OverwriteMode overwriteMode = DEFAULT_OVERWRITE_MODE;
    private String unixFileMode = DEFAULT_FILE_MODE;

    public VmOptionsConfig(TransformableConfig root) {
        super(root);
    }

    public VmOptionsMode getMode() {
        return mode;
    }

    public void setMode(VmOptionsMode mode) {
        // The event goes out before the field changes, so a listener that calls getMode during the
        // event still sees the old value.
        firePropertyChange(MODE_KEY, this.mode, mode);
        this.mode = mode;
    }

    /** With resolve, compiler variables in the content are replaced. */
    public String getContent(boolean resolve) {
        return resolve ? resolvePath(content, true) : content;
    }

    public void setContent(String content) {
        firePropertyChange(CONTENT_ELEMENT, this.content, content);
        this.content = content;
    }

    public OverwriteMode getOverwriteMode() {
        return overwriteMode;
    }

    public void setOverwriteMode(OverwriteMode overwriteMode) {
        firePropertyChange(OVERWRITE_MODE_KEY, this.overwriteMode, overwriteMode);
        this.overwriteMode = overwriteMode;
    }

    public String getUnixFileMode() {
        return unixFileMode;
    }

    public void setUnixFileMode(String unixFileMode) {
        firePropertyChange(FILE_MODE_KEY, this.unixFileMode, unixFileMode);
        this.unixFileMode = unixFileMode;
    }

    public void reset() {
        setMode(DEFAULT_MODE);
        setContent("");
        setOverwriteMode(DEFAULT_OVERWRITE_MODE);
        setUnixFileMode(DEFAULT_FILE_MODE);
    }

    @Override
    public VmOptionsConfig copy() {
        VmOptionsConfig copy = new VmOptionsConfig(getRoot());
        copy.mode = mode;
        copy.content = content;
        copy.overwriteMode = overwriteMode;
        copy.unixFileMode = unixFileMode;
        return copy;
    }

    public void addListener(PropertyChangeListener listener) {
        addChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        removeChangeListener(listener);
    }

    /** Nothing is written while the defaults are in place. */
    @Override
    public void write(Element parent) {
        // Example: mode NONE, empty content, the default overwrite mode and "644" leave the parent
        // untouched, so a launcher with unchanged settings gets no element.
        if (mode == DEFAULT_MODE && content.isEmpty() && overwriteMode == DEFAULT_OVERWRITE_MODE && unixFileMode.equals(DEFAULT_FILE_MODE)) {
            return;
        }
        Element element = new Element(ELEMENT);
        writeEnum(element, MODE_KEY, mode, DEFAULT_MODE);
        writeEnum(element, OVERWRITE_MODE_KEY, overwriteMode, DEFAULT_OVERWRITE_MODE);
        writeString(element, FILE_MODE_KEY, unixFileMode, DEFAULT_FILE_MODE);
        // Empty content is passed as null rather than as an empty string.
        writeText(element, CONTENT_ELEMENT, content.isEmpty() ? null : content);
        parent.addContent(element);
    }

    /** A missing element leaves the current values. */
    @Override
    public void read(Element parent) {
        Element element = parent.getChild(ELEMENT);
        if (element == null) {
            return;
        }
        // Each read call takes the current value as its fallback, so an absent attribute keeps the
        // field as it is rather than resetting it to the default.
        mode = (VmOptionsMode) readEnum(element, MODE_KEY, mode);
        overwriteMode = (OverwriteMode) readEnum(element, OVERWRITE_MODE_KEY, overwriteMode);
        unixFileMode = readString(element, FILE_MODE_KEY, unixFileMode);
        Element contentElement = element.getChild(CONTENT_ELEMENT);
        // Unlike the attributes, a missing content child clears the content to empty instead of
        // keeping the current text.
        content = contentElement != null ? contentElement.getText() : "";
    }
}
