package com.welneria.internal.gui;

/** The color combo box of property editors: besides the palette, any color can be chosen. */
public class BaseColorComboBox extends ColorComboBox {
    public BaseColorComboBox() {
        setAllowMoreColors(true);
    }
}
