package com.welneria.internal.gui;

import java.awt.Component;
import java.awt.Container;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * For a read-only panel: while installed, the panel's components don't take the focus, so it stays
 * with the list the panel belongs to. uninstall gives them back their focusability.
 */
public class FocusSynchronizer {
    private final Container panel;
    private final Map<Component, Boolean> focusable = new IdentityHashMap<>();

    public FocusSynchronizer(Container panel) {
        this.panel = panel;
    }

    public void install() {
        uninstall();
        disableFocus(panel);
    }

    private void disableFocus(Container container) {
        for (Component component : container.getComponents()) {
            focusable.put(component, component.isFocusable());
            component.setFocusable(false);
            if (component instanceof Container child) {
                disableFocus(child);
            }
        }
    }

    public void uninstall() {
        for (Map.Entry<Component, Boolean> entry : focusable.entrySet()) {
            entry.getKey().setFocusable(entry.getValue());
        }
        focusable.clear();
    }
}
