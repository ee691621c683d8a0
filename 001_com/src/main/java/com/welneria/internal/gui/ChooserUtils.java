package com.welneria.internal.gui;

import java.awt.Component;
import java.io.File;

import javax.swing.JButton;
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

    public static File chooseDirectory(Component parent, File start, String title) {
        return GuiUtil.chooseDirectory(parent, start, title);
    }
}
