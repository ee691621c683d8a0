package com.install4j.runtime.beans.widgets;

import java.awt.Color;

/**
 * The fallback values of all widget styles of a collection.
 */
public class DefaultsWidgetStyle extends WidgetStyle {
    private Color focusedBackgroundColor;

    public Color getFocusedBackgroundColor() {
        return focusedBackgroundColor;
    }

    public void setFocusedBackgroundColor(Color focusedBackgroundColor) {
        this.focusedBackgroundColor = focusedBackgroundColor;
    }
}
