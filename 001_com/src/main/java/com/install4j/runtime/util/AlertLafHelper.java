/*
 * Styles parts of an alert dialog from the look and feel's defaults, changing the component passed
 * in.
 */
package com.install4j.runtime.util;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * The look of alert dialogs: the font of their controls, a bold title and a separator line
 * above the buttons.
 */
public class AlertLafHelper {

    /**
     * Without an OptionPane.font the component keeps its own font; the same component is returned
     * for chaining.
     */
    public static JComponent alertFont(JComponent component) {
        Font font = UIManager.getFont("OptionPane.font");
        if (font != null) {
            component.setFont(font);
        }
        return component;
    }

    public static JComponent makeAlertTitleLabel(JComponent label) {
        alertFont(label);
        // The option pane font in bold and one point larger, e.g. 13 becomes 14.
        label.setFont(label.getFont().deriveFont(Font.BOLD, label.getFont().getSize2D() + 1));
        return label;
    }

    public static void applyBottomSeparator(JComponent component) {
        java.awt.Color color = UIManager.getColor("Separator.foreground");
        // A one-pixel bottom line, gray when the look and feel defines no color, with 8 pixels of
        // space above it; this replaces any existing border.
        component.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, color == null ? java.awt.Color.GRAY : color),
                BorderFactory.createEmptyBorder(0, 0, 8, 0)));
    }
}
