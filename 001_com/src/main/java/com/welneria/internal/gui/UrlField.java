package com.welneria.internal.gui;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.JTextField;

/**
 * A read-only field that shows a URL or key which the user can select and copy.
 */
public class UrlField extends JTextField {
    public UrlField(String text) {
        super(text);
        setEditable(false);
    }

    /** Copies the whole text to the clipboard. */
    @Override
    public void copy() {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(getText()), null);
    }
}
