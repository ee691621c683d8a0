/*
 * Static helpers for browse buttons: each method passes straight to a constructor or another
 * helper, and the private constructor blocks instances.
 */
package com.welneria.internal.gui;

import java.awt.Component;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** Browse buttons for directory fields. */
public final class BrowseButtons {
    private BrowseButtons() {
    }

    public static JButton createBrowseButton() {
        return new BrowseButton();
    }

    public static JButton create() {
        // Same result as createBrowseButton: a fresh button on each call.
        return createBrowseButton();
    }

    public static JPanel attach(JComponent field, JComponent button) {
        return ComponentUtil.combine(field, button);
    }

    public static File chooseDirectory(Component parent, File start, String title) {
        return GuiUtil.chooseDirectory(parent, start, title);
    }
}
