package com.welneria.internal.gui;

import java.awt.Insets;

import javax.swing.JButton;

/** A small "..." button placed right beside a field. */
public class SmallButton extends JButton {
    public SmallButton() {
        super("...");
        setMargin(new Insets(0, 3, 0, 3));
        setFocusable(false);
    }
}
