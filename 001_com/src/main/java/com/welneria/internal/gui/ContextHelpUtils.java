/*
 * Forwards three help-adding calls to ComponentUtils without change, so its layout and
 * enabled-state rules apply. The overload without constraints adds with empty constraints, and the
 * check box form puts the check box and the component it enables in one row with the help.
 */
package com.welneria.internal.gui;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Form components with a help marker (see ComponentUtils).
 */
public class ContextHelpUtils {
    public static void addWithHelp(JComponent component, Container panel, String help) {
        ComponentUtils.addWithHelp(component, panel, help);
    }

    public static void addWithHelp(JComponent component, String constraints, Container panel, String help) {
        ComponentUtils.addWithHelp(component, constraints, panel, help);
    }

    public static void addWithCheckboxAndHelp(AbstractButton checkBox, JComponent component, String constraints, Container panel, String help) {
        ComponentUtils.addWithCheckBoxAndHelp(checkBox, component, constraints, panel, help);
    }
}
