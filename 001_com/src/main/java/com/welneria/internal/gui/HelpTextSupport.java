package com.welneria.internal.gui;

import java.awt.Container;

import javax.swing.JComponent;

/** Adds a component with its help text to a panel. */
public final class HelpTextSupport {
    private HelpTextSupport() {
    }

    public static void addHelpText(JComponent component, String constraints, Container panel, String help) {
        ComponentUtils.addWithHelp(component, constraints, panel, help);
    }
}
