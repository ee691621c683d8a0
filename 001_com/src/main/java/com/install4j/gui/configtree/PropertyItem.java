/*
 * Tree item for a bean property, built from its name, its display name and an optional
 * description, and rendered as a styled label string.
 */
package com.install4j.gui.configtree;

import com.welneria.internal.gui.StyledLabelUtil;

import java.util.Objects;

public class PropertyItem implements TreeItem {
    private String name;
    private String displayName;
    private String description;

    /**
     * Creates an item without a description, so only the bold display name is rendered.
     */
    public PropertyItem(String name, String displayName) {
        this(name, displayName, null);
    }
    
    public PropertyItem(String name, String displayName, String description) {
        this.displayName = displayName;
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public final String getDisplayText() {
        StringBuilder displayText = new StringBuilder();
        appendText(displayText);
        return displayText.toString();
    }

    /**
     * The display name is escaped and marked bold; the description, when present, is abbreviated,
     * escaped and appended in grey.
     */
    private void appendText(StringBuilder displayText) {
        displayText.append("Property {");
        displayText.append(StyledLabelUtil.escape(displayName));
        displayText.append(":b}");
        if (description != null) {
            displayText.append(" {[").append(StyledLabelUtil.escape(com.welneria.internal.gui.text.TextUtil.abbreviate(description))).append("]:f:(128,128,128)}");
        }
    }

    /**
     * Equality compares name and description only; two items that differ only in display name are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PropertyItem that = (PropertyItem) o;
        return Objects.equals(name, that.name) &&
                Objects.equals(description, that.description);
    }
}
