package com.welneria.internal.gui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Derived icons.
 */
public class IconUtils {
    /** The look and feel's disabled form of the icon, drawn as the component would draw it. */
    public static Icon createDisabledIcon(Icon icon, Component component) {
        Icon disabled = UIManager.getLookAndFeel().getDisabledIcon(component instanceof javax.swing.JComponent c ? c : null,
                new ImageIcon(IconConverter.toImage(icon)));
        return disabled != null ? disabled : icon;
    }
}
