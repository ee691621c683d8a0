package com.install4j.config.settings;

import com.welneria.internal.util.XmlProperties;

import org.jdom2.Element;

/**
 * How one bean selector (applications, form components, action list, styles) shows its entries:
 * large or small icons, icons at all. Kept in the global settings under the selector's element.
 */
public class IconSettings extends XmlProperties {
    private static final String LARGE_ICONS = "largeIcons";
    private static final String SHOW_ICONS = "showIcons";

    private final String elementName;
    private boolean largeIcons;
    private boolean showIcons = true;

    public IconSettings(String elementName) {
        this.elementName = elementName;
    }

    public boolean isLargeIcons() {
        return largeIcons;
    }

    public void setLargeIcons(boolean largeIcons) {
        firePropertyChange(LARGE_ICONS, this.largeIcons, largeIcons);
        this.largeIcons = largeIcons;
    }

    public boolean isShowIcons() {
        return showIcons;
    }

    public void setShowIcons(boolean showIcons) {
        firePropertyChange(SHOW_ICONS, this.showIcons, showIcons);
        this.showIcons = showIcons;
    }

    public void writeTo(Element parent) {
        Element element = new Element(elementName);
        writeBoolean(element, LARGE_ICONS, largeIcons, false);
        writeBoolean(element, SHOW_ICONS, showIcons, true);
        addChild(element, parent);
    }

    /**
     * A missing element keeps the current values.
     */
    public void readFrom(Element parent) {
        Element element = parent.getChild(elementName);
        if (element != null) {
            largeIcons = readBoolean(element, LARGE_ICONS, largeIcons);
            showIcons = readBoolean(element, SHOW_ICONS, showIcons);
        }
    }
}
