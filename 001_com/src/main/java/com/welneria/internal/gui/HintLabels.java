package com.welneria.internal.gui;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Styles the hint that a text field shows while it is empty.
 */
public class HintLabels {
    public static void install(JComponent field, JLabel hintLabel) {
        hintLabel.setForeground(ButtonSizes.HINT_FOREGROUND);
        hintLabel.setFont(field.getFont() != null ? field.getFont().deriveFont(Font.ITALIC) : hintLabel.getFont());
    }
}
