package com.welneria.internal.gui;

import java.awt.Component;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/** Chooser buttons, field rows and the file chooser of file settings. */
public final class ComponentFactory {
    private ComponentFactory() {
    }

    public static JButton createChooserButton() {
        return ChooserUtils.createButton();
    }

    /** Field, button and an optional trailing component (null for none) in one row. */
    public static JPanel createRowPanel(JComponent field, JComponent button, JComponent trailing) {
        JPanel panel = new JPanel(new MigLayout("insets 0, fillx", "[grow, fill]rel[]" + (trailing != null ? "rel[]" : "")));
        panel.setOpaque(false);
        panel.add(field);
        panel.add(button);
        if (trailing != null) {
            panel.add(trailing);
        }
        return panel;
    }

    /**
     * A file chooser; directory (when not null) overrides the start file's directory, filter
     * (a javax.swing.filechooser.FileFilter or null) replaces the extension filter, save asks for a
     * file to write and directories allows choosing directories too.
     */
    public static File chooseFile(Component parent, File start, String title, String[] extensions, String description,
                                  File directory, Object filter, boolean save, boolean directories) {
        return FileDialogs.choose(parent, directory != null ? directory : start, title, extensions, description, filter, save, directories);
    }
}
