package com.welneria.internal.gui;

import javax.swing.JButton;

/**
 * Standard buttons of the forms.
 */
public class ButtonFactory {
    public static JButton createBrowseButton() {
        return FileChooserUtils.createBrowseButton();
    }
}
