/*
 * Constants computed once when the class loads, so the scaled values follow the UIScale user
 * factor in effect at that moment and stay fixed afterwards. Many names are aliases that copy
 * another constant, so changing the source changes them too.
 */
package com.welneria.internal.gui;

import com.formdev.flatlaf.util.UIScale;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

/**
 * Sizes, gaps (in MigLayout units) and colors shared by the framework's forms and buttons.
 */
public class ButtonSizes {
    /** The UI scale in sixths: 6 is 100 %, 9 is 150 %. */
    public static final int rawScale = Math.round(UIScale.getUserScaleFactor() * 6);

    /**
     * Plain numbers here are not passed through UIScale.scale, unlike CHECKBOX, HEIGHT and the
     * Dimensions below.
     */
    public static final int GAP = 20;
    public static final int GAP_SMALL = 5;
    public static final int GAP_LARGE = 15;
    public static final int INDENT = 20;
    /**
     * INDENT_GAP, LABEL_INDENT and FIELD_INDENT all copy INDENT; change INDENT to move all four
     * together.
     */
    public static final int INDENT_GAP = INDENT;
    public static final int LABEL_INDENT = INDENT;
    public static final int FIELD_INDENT = INDENT;
    /**
     * Scaled at load time: with a user scale factor of 2, this is 38 pixels.
     */
    public static final int CHECKBOX = UIScale.scale(19);
    public static final int CHECK_BOX_WIDTH = CHECKBOX;
    public static final int CHECKBOX_INDENT = 24;
    public static final int CHECK_BOX_GAP = CHECKBOX_INDENT;
    public static final int RADIO_INDENT = CHECKBOX_INDENT;
    public static final int RADIO_BUTTON_INDENT = CHECKBOX_INDENT;
    public static final int HEIGHT = UIScale.scale(26);
    public static final int BUTTON_HEIGHT = HEIGHT;
    public static final int FIELD_HEIGHT = UIScale.scale(24);

    public static final Dimension DEFAULT = new Dimension(UIScale.scale(28), UIScale.scale(28));
    public static final Dimension SPLIT = new Dimension(UIScale.scale(40), UIScale.scale(28));
    public static final Dimension LARGE = new Dimension(UIScale.scale(56), UIScale.scale(48));

    /**
     * Style bits from java.awt.Font, usable as the style argument of Font.deriveFont(int).
     */
    public static final int TYPE_STYLE = Font.BOLD;
    public static final int MODIFIER_STYLE = Font.ITALIC;

    /**
     * Fixed RGB colors, unaffected by the UI scale; INACTIVE_FOREGROUND and HINT_FOREGROUND hold
     * the same value but are separate constants.
     */
    public static final Color FIELD_BACKGROUND = new Color(0xffffff);
    public static final Color SELECTION_BACKGROUND = new Color(0xd5e4fb);
    public static final Color INACTIVE_FOREGROUND = new Color(0x8c8c8c);
    public static final Color SECONDARY_FOREGROUND = new Color(0x6c707e);
    public static final Color HINT_FOREGROUND = new Color(0x8c8c8c);
    public static final Color GREY_TEXT = new Color(0x808080);
    public static final Color NOTE_COLOR = new Color(0x5a7d2b);
    public static final Color ERROR_FOREGROUND = new Color(0xdb3b4b);
    public static final Color ALERT_FOREGROUND = new Color(0xc94f4f);
    public static final Color DARK_MODIFIED_COLOR = new Color(0x6897bb);
    public static final Color DARK_LINE_NUMBER_COLOR = new Color(0x606366);
}
