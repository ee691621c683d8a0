package com.welneria.internal.gui;

import com.formdev.flatlaf.FlatClientProperties;

import java.awt.Cursor;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A small borderless button inside a text field, shown only while the field has text.
 */
public class InlineButton extends JButton {
    private InlineButton(Icon icon) {
        super(icon);
        putClientProperty(FlatClientProperties.BUTTON_TYPE, FlatClientProperties.BUTTON_TYPE_TOOLBAR_BUTTON);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setCursor(Cursor.getDefaultCursor());
    }

    /** Applies the typed text, like Enter. */
    public static InlineButton createApplyButton() {
        return new InlineButton(Icons.loadSvgIcon("apply_filter.svg"));
    }

    /** Clears the field. */
    public static InlineButton createClearButton() {
        return new InlineButton(Icons.loadSvgIcon("clear_field.svg"));
    }

    public void setTextEmpty(boolean textEmpty) {
        setVisible(!textEmpty);
    }
}
