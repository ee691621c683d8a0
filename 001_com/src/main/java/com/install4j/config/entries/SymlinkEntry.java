/*
 * Holds a symlink entry: a target string stored next to the platform icon settings it inherits.
 * The target is written and read after the base class's values.
 */
package com.install4j.config.entries;

import com.welneria.internal.gui.StyledLabelUtil;
import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

public class SymlinkEntry extends PlatformIconConfig {
    public static final String SYMLINK = "symlink";
    public static final String TARGET_KEY = "target";

    private String target = "";

    public SymlinkEntry(TransformableConfig parentNode) {
        super(parentNode, SYMLINK);
    }

    public String getTarget(boolean resolve) {
        return resolvePath(target, resolve);
    }

    public void setTarget(String target) {
        firePropertyChange(TARGET_KEY, this.target, target);
        this.target = target;
    }

    @Override
    protected void writeXml(Element element) {
        super.writeXml(element);
        // Uses writeValue with no default, unlike the other fields, which pass a default to
        // writeString.
        writeValue(element, TARGET_KEY, target);
    }

    @Override
    protected void readXml(Element element) {
        super.readXml(element);
        target = readString(element, TARGET_KEY, target);
    }

    @Override
    public String toString() {
        // The escaped, unresolved target and the icon description go inside the bracketed suffix.
        return super.toString() + " {[target " + StyledLabelUtil.escape(target) + getIconVerbose() + "]:f:(128,128,128)}";
    }
}
