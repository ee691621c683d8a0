package com.welneria.internal.gui;

import java.awt.Graphics;
import java.awt.KeyboardFocusManager;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Decorates text fields that are painted inside other components (like table cells): the hint of
 * a label is shown while the field is empty, the background is painted by hand, and the field
 * counts as focused while focus is anywhere inside it.
 */
public final class FieldDecorator {
    private FieldDecorator() {
    }

    public static void installHint(JComponent field, JLabel hintLabel) {
        if (hintLabel != null) {
            field.putClientProperty("JTextField.placeholderText", hintLabel.getText());
            if (field.getToolTipText() == null) {
                field.setToolTipText(hintLabel.getText());
            }
        }
    }

    public static void paintBackground(Graphics g, JComponent field) {
        if (field.isOpaque()) {
            return;
        }
        java.awt.Color color = field.isEnabled() ? UIManager.getColor("TextField.background") : UIManager.getColor("TextField.disabledBackground");
        if (color == null) {
            color = field.getBackground();
        }
        g.setColor(color);
        g.fillRect(0, 0, field.getWidth(), field.getHeight());
    }

    public static boolean hasFocus(JComponent field) {
        java.awt.Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        return owner != null && (owner == field || SwingUtilities.isDescendingFrom(owner, field));
    }
}
