/*
 * Ties a component's enabled state to a master component. The plain case is handed to BorderUtils,
 * and the inverted toggle case is handled here with listeners.
 */
package com.welneria.internal.gui;

import java.awt.Component;

import javax.swing.AbstractButton;

/** Enables a component while a toggle button is selected (or, inverted, while it is not). */
public final class EnabledStateUtils {
    private EnabledStateUtils() {
    }

    public static <T extends Component> T bindEnabled(T component, Component master) {
        return BorderUtils.bindEnabled(component, master);
    }

    public static <T extends Component> T bindEnabled(T component, AbstractButton master, boolean inverted) {
        if (!inverted) {
            return BorderUtils.bindEnabled(component, master);
        }
        // Under the inverted rule the component is enabled only while the master is enabled and
        // not selected; for example, an enabled, selected master disables the component.
        Runnable update = () -> component.setEnabled(master.isEnabled() && !master.isSelected());
        master.addItemListener(e -> update.run());
        master.addPropertyChangeListener("enabled", e -> update.run());
        // Runs once now so the component matches the master before any event fires.
        update.run();
        return component;
    }
}
