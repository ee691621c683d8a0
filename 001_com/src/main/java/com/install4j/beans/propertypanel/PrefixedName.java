package com.install4j.beans.propertypanel;

import com.install4j.config.beans.StyleConfig;

/**
 * A screen style together with the prefix of the id under which it was referenced (the id of a
 * merged project, for a style id like "prefix:styleId"), or null for a style of this project.
 */
public class PrefixedName {
    private final StyleConfig style;
    private final String prefix;

    public PrefixedName(StyleConfig style, String prefix) {
        this.style = style;
        this.prefix = prefix;
    }

    /**
     * The widget style id of the style, qualified with the prefix so that it resolves from this
     * project. Empty if the style has no widget style.
     */
    public String getQualifiedName() {
        String widgetStyleId = style.getWidgetStyleId();
        if (prefix == null || widgetStyleId == null || widgetStyleId.isEmpty()) {
            return widgetStyleId == null ? "" : widgetStyleId;
        }
        return prefix + ":" + widgetStyleId;
    }
}
