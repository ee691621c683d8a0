package com.welneria.internal.gui;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.KeyStroke;

/**
 * A check box menu item that shows its accelerator, also when it is made from an action.
 */
public class AcceleratedCheckBoxMenuItem extends JCheckBoxMenuItem {
    public AcceleratedCheckBoxMenuItem(String text, Icon icon) {
        super(text, icon);
    }

    public AcceleratedCheckBoxMenuItem(Action action) {
        super(action);
        setAccelerator((KeyStroke)action.getValue(Action.ACCELERATOR_KEY));
    }
}
