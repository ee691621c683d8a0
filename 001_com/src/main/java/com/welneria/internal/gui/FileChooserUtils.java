/*
 * Builds a localized browse button, joins a path field with its button, and opens file or
 * directory choosers by forwarding to GuiUtil. The four row builders produce the same layout under
 * different names.
 */
package com.welneria.internal.gui;

import java.awt.Component;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Browse buttons next to path fields, and file choosers started from a directory or file.
 */
public class FileChooserUtils {

    public static JButton createBrowseButton() {
        // The label comes from the message key with three dots appended, and the browse icon is
        // added beside it.
        JButton button = new JButton(Messages2.getString("browse.action") + "...");
        button.setIcon(Icons.BROWSE);
        return button;
    }

    public static JPanel withBrowseButton(JComponent field, JButton button) {
        return GuiUtil.wrapWithButton(field, button);
    }

    public static JPanel attachBrowseButton(JComponent field, JButton button) {
        return GuiUtil.wrapWithButton(field, button);
    }

    public static JPanel createFieldWithButton(JComponent field, JButton button) {
        return GuiUtil.wrapWithButton(field, button);
    }

    public static JPanel createPathRow(JComponent field, JButton button) {
        return GuiUtil.wrapWithButton(field, button);
    }

    public static File chooseFile(Component parent, File start, String title, String[] extensions, String description) {
        // Title and description swap places relative to GuiUtil's parameter order. The result is
        // null when the dialog is not approved.
        return GuiUtil.chooseFile(parent, start, description, extensions, title);
    }

    public static File chooseDirectory(Component parent, File start, String title) {
        return GuiUtil.chooseDirectory(parent, start, title);
    }
}
