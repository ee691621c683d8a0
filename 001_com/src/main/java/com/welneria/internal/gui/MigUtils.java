package com.welneria.internal.gui;

import java.awt.Container;

import javax.swing.JComponent;

/** Adds a component with its help text to a MigLayout panel. */
public final class MigUtils {
    private MigUtils() {
    }

    public static void addWithHelp(JComponent component, String constraints, Container panel, String help) {
        ComponentUtils.addWithHelp(component, constraints, panel, help);
    }

    /** The help text wraps at the given width. */
    public static void addWithHelpWidth(JComponent component, String constraints, Container panel, String help, int width) {
        ComponentUtils.addComboWithHelp(component, constraints, panel, help, width);
    }

    public static void addWithHelpUnconstrained(JComponent component, Container panel, String help) {
        ComponentUtils.addWithHelp(component, panel, help);
    }
}
