/*
 * Static entry points for browse buttons, field rows and directory choosers, each passing its
 * arguments unchanged to another helper class.
 */
package com.welneria.internal.gui;

import java.awt.Component;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Browse buttons and directory choosers of the JRE bundle wizard.
 */
public class BrowseSupport {
    public static JButton createBrowseButton() {
        return FileChooserUtils.createBrowseButton();
    }

    public static JPanel createFieldPanel(JComponent field, JComponent button) {
        return ComponentUtil.combine(field, button);
    }

    /**
     * Picks a directory with the given chooser object rather than a default one; the result comes
     * from FileChoosers.
     */
    public static File chooseDirectoryWith(Component parent, File start, String title, com.install4j.runtime.filechooser.DirectoryChooser chooser) {
        return FileChoosers.chooseDirectory(parent, start, title, chooser);
    }

    public static File chooseDirectory(Component parent, File start, String title) {
        return GuiUtil.chooseDirectory(parent, start, title);
    }
}
