package com.welneria.internal.gui;

import javax.swing.KeyStroke;

/**
 * Key stroke texts for tool tips.
 */
public class KeyStrokes {
    /** " (Ctrl+F)" for the key stroke, "" for none. */
    public static String toDisplayText(KeyStroke keyStroke) {
        return ActionBindings.getKeyStrokeText(keyStroke);
    }
}
