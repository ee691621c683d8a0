/*
 * Prints the focused window's component tree to standard output, depth first.
 */
package com.welneria.internal.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

/**
 * Debugging aid: prints the component tree of the focused window, marking the focus owner.
 */
public class InspectorTools {
    public static void toggleInspector() {
        // With no focused window nothing is printed.
        Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
        if (window != null) {
            print(window, KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(), "");
        }
    }

    private static void print(Component component, Component focusOwner, String indent) {
        // Each line holds the indent, "* " for the focus owner, the class name, the name in quotes
        // if set, and the bounds relative to the parent.
        System.out.println(indent + (component == focusOwner ? "* " : "") + component.getClass().getName()
                + (component.getName() != null ? " '" + component.getName() + "'" : "") + " " + component.getBounds());
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                // Each level adds two spaces of indent.
                print(child, focusOwner, indent + "  ");
            }
        }
    }
}
