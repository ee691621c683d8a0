/*
 * Static helpers for chooser and browse buttons, field-with-button panels and file or directory
 * choosers; most pass their arguments straight to another helper class. combine, withChooser and
 * createFieldWithButton all give the same result.
 */
package com.welneria.internal.gui;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Chooser and browse buttons next to fields.
 */
public class ChooserButtons {
    public static JButton createChooserButton() {
        return ChooserUtils.createButton();
    }

    /**
     * Passes every argument on to FileChoosers.chooseFile unchanged, including a null chooser or
     * accessory.
     */
    public static java.io.File chooseFile(java.awt.Component parent, java.io.File start, String title, String[] extensions, String description,
                                          com.install4j.runtime.filechooser.FileChooser chooser, JComponent accessory) {
        return FileChoosers.chooseFile(parent, start, title, extensions, description, chooser, accessory);
    }

    /** Lets the given chooser pick the directory, or a plain directory chooser when it is null; null if cancelled. */
    public static java.io.File chooseDirectory(java.awt.Component parent, java.io.File start, String title,
                                               com.install4j.runtime.filechooser.DirectoryChooser chooser) {
        if (chooser == null) {
            return GuiUtil.chooseDirectory(parent, start, title);
        }
        // The title is set even when null; currentDirectory is only called when a start directory
        // is given.
        chooser.parent(parent).title(title);
        if (start != null) {
            chooser.currentDirectory(start);
        }
        // A false result from select() gives null without asking for a directory.
        return chooser.select() ? chooser.getSelectedDirectory() : null;
    }

    public static JButton createBrowseButton() {
        return FileChooserUtils.createBrowseButton();
    }

    public static JPanel combine(JComponent field, JComponent button) {
        return ComponentUtil.combine(field, button);
    }

    public static JPanel withChooser(JComponent field, JComponent button) {
        return ComponentUtil.combine(field, button);
    }

    public static JPanel createFieldWithButton(JComponent field, JComponent button) {
        return ComponentUtil.combine(field, button);
    }
}
