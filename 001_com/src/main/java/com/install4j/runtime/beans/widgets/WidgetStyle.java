package com.install4j.runtime.beans.widgets;

import com.install4j.api.beans.AbstractBean;
import com.install4j.runtime.beans.SystemLoaded;

import java.awt.Color;
import java.awt.Insets;

/**
 * The look of one kind of widget. Unset values fall back to the defaults widget style.
 */
public class WidgetStyle extends AbstractBean implements SystemLoaded {
    private Color focusedBackgroundColor;
    private Insets insets;

    public Insets getInsets() {
        return insets;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    public Color getFocusedBackgroundColor() {
        return focusedBackgroundColor;
    }

    public void setFocusedBackgroundColor(Color focusedBackgroundColor) {
        this.focusedBackgroundColor = focusedBackgroundColor;
    }
}
