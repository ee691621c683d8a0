package com.welneria.internal.gui;

import com.formdev.flatlaf.FlatClientProperties;

import java.awt.Cursor;

import javax.swing.JButton;

/**
 * A small borderless button with a close icon, placed inside another component such as a tag.
 */
public class ActionButton extends JButton {

    public static ActionButton create() {
        ActionButton button = new ActionButton();
        button.setIcon(Icons.loadSvgIcon("close_small.svg"));
        button.putClientProperty(FlatClientProperties.BUTTON_TYPE, FlatClientProperties.BUTTON_TYPE_TOOLBAR_BUTTON);
        button.setFocusable(false);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return button;
    }
}
