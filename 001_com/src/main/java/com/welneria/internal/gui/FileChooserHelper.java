/*
 * Static shortcuts for a file path row: a browse button, the field combined with its button, and
 * an open dialog that forwards to GuiUtil.
 */
package com.welneria.internal.gui;

import java.awt.Component;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** Browse button, field row and file chooser for a file path field. */
public final class FileChooserHelper {
    private FileChooserHelper() {
    }

    public static JButton createBrowseButton() {
        return new BrowseButton();
    }

    public static JPanel createFieldWithButton(JComponent field, JComponent button) {
        return ComponentUtil.combine(field, button);
    }

    public static File chooseFile(Component parent, File start, String title, String[] extensions, String description) {
        // GuiUtil takes the description before the extensions and the title last, so the arguments
        // are reordered here.
        return GuiUtil.chooseFile(parent, start, description, extensions, title);
    }
}
