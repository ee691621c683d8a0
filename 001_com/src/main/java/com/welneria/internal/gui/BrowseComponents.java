/*
 * Static helpers that make a new browse button and put a field with its button in one panel, each
 * by delegating; no instances.
 */
package com.welneria.internal.gui;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** A field with a browse button beside it. */
public final class BrowseComponents {
    private BrowseComponents() {
    }

    public static JButton createBrowseButton() {
        return new BrowseButton();
    }

    public static JPanel createFieldPanel(JComponent field, JComponent button) {
        return ComponentUtil.combine(field, button);
    }
}
