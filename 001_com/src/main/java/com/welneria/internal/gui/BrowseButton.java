package com.welneria.internal.gui;

import javax.swing.JButton;

/** The "Browse..." button next to path fields. */
public class BrowseButton extends JButton {
    public BrowseButton() {
        super(Messages2.getString("browse.action") + "...");
        setIcon(Icons.BROWSE);
    }
}
