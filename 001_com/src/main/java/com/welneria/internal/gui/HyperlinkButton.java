/*
 * Shows an action as a flat button in the link color, with a hand cursor and no focus ring.
 */
package com.welneria.internal.gui;

import java.awt.Cursor;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * A button drawn as a link: no border or background, link color, hand cursor.
 */
public class HyperlinkButton extends JButton {
    public HyperlinkButton(Action action) {
        super(action);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setForeground(BorderUtils.getUiColor("Component.linkColor"));
    }

    /**
     * Takes the link color again after each look and feel switch; a theme without
     * Component.linkColor keeps the old foreground.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        if (UIManager.getColor("Component.linkColor") != null) {
            setForeground(UIManager.getColor("Component.linkColor"));
        }
    }
}
