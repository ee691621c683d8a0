/*
 * Configuration entry holding one source path. Setting the path fires a property change under the
 * "file" key. Persistence writes and reads the "file" path attribute after the base entry's own
 * attributes. toString appends the path in grey styled-label markup, with a suffix hook for
 * subclasses.
 */
package com.install4j.config.entries;

import com.welneria.internal.gui.StyledLabelUtil;
import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

public class FileSource extends ConfigEntry {
    public static final String KEY_FILE = "file";

    private String source = "";

    public FileSource(TransformableConfig context, String nameKey) {
        super(context, nameKey);
    }

    public String getSource(boolean translate) {
        return resolvePath(source, translate);
    }

    public void setSource(String newString) {
        // The event carries the old and new value and is fired before the field is assigned.
        firePropertyChange(KEY_FILE, source, newString);
        source = newString;
    }

    @Override
    protected void writeXml(Element element) {
        super.writeXml(element);
        writePathAttribute(element, KEY_FILE, source, null);
    }

    @Override
    protected void readXml(Element element) {
        super.readXml(element);
        source = readPath(element, KEY_FILE, source);
    }

    /**
     * Empty here; an override adds text after the path, inside the grey bracket that toString
     * builds.
     */
    protected String getSourceSuffix() {
        return "";
    }

    @Override
    public String toString() {
        return super.toString() +
                " {[source " + StyledLabelUtil.escape(source) + getSourceSuffix() +"]:f:(128,128,128)}";
    }
}
