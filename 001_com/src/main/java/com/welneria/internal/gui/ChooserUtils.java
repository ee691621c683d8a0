package com.welneria.internal.gui;

import java.awt.Component;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The chooser helpers of com.welneria.internal.chooser.ChooserUtils plus a chooser button beside a
 * field and a directory chooser.
 */
public class ChooserUtils extends com.welneria.internal.chooser.ChooserUtils {

    public static JButton createButton() {
        return new JButton("...");
    }

    public static JPanel createPanel(JComponent field, JButton button) {
        return GuiUtil.wrapWithButton(field, button);
    }

    public static JButton createChooserButton() {
        return createButton();
    }

    public static JPanel combineWithButton(JComponent field, JButton button) {
        return createPanel(field, button);
    }

    /** Starts in the default directory when given, else in the start directory; the selected file is preset when given. */
    public static File chooseFile(Component parent, File start, String title, String[] extensions, String description, File defaultDirectory, File selectedFile) {
        JFileChooser chooser = GuiUtil.createChooser(defaultDirectory != null ? defaultDirectory : start, description, extensions, title);
        if (selectedFile != null) {
            chooser.setSelectedFile(selectedFile);
        }
        return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    public static File chooseDirectory(Component parent, File start, String title) {
        return GuiUtil.chooseDirectory(parent, start, title);
    }
}
