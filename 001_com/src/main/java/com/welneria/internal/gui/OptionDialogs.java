package com.welneria.internal.gui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/** Option dialogs whose buttons are the constants of an enum. */
public final class OptionDialogs {
    private OptionDialogs() {
    }

    /**
     * Shows all constants of the options' enum as buttons; closing the dialog gives cancelOption.
     * With rememberable set, the constants are shown the same way (no "do not ask again" box).
     */
    public static <E extends Enum<E>> E selectOption(Component parent, Object message, String title, int optionType, int messageType,
                                                     Icon icon, E defaultOption, E cancelOption, boolean rememberable) {
        E[] options = defaultOption.getDeclaringClass().getEnumConstants();
        int index = JOptionPane.showOptionDialog(parent, message, title, optionType, messageType, icon, options, defaultOption);
        return index < 0 ? cancelOption : options[index];
    }
}
