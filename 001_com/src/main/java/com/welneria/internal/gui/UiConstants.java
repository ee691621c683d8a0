package com.welneria.internal.gui;

import java.awt.Color;

/**
 * Form constants: indentation and the color of secondary text.
 */
public class UiConstants {
    public static final int INDENT = ButtonSizes.INDENT;
    public static final Color SECONDARY_FOREGROUND = ButtonSizes.SECONDARY_FOREGROUND;
}
