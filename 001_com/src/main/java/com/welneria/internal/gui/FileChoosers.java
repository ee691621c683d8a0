package com.welneria.internal.gui;

import com.install4j.runtime.filechooser.DirectoryChooser;
import com.install4j.runtime.filechooser.FileChooser;

import java.awt.Component;
import java.io.File;

import javax.swing.JButton;

/**
 * File and directory choosers for the variable editors; a given pre-configured chooser is not
 * needed by the plain Swing chooser used here and may be null.
 */
public class FileChoosers {
    public static JButton createChooserButton() {
        return ChooserUtils.createButton();
    }

    public static File chooseDirectory(Component parent, File start, String title) {
        return GuiUtil.chooseDirectory(parent, start, title);
    }

    public static File chooseDirectory(Component parent, File start, String title, DirectoryChooser chooser) {
        return GuiUtil.chooseDirectory(parent, start, title);
    }

    public static File chooseFile(Component parent, File start, String title, String[] extensions, String description, FileChooser chooser, javax.swing.JComponent accessory) {
        return FileDialogs.chooseFile(parent, start, title, extensions, description, null, accessory);
    }

    public static File chooseFile(Component parent, File start, String title, String[] extensions, String description, FileChooser chooser) {
        return GuiUtil.chooseFile(parent, start, description, extensions, title);
    }
}
