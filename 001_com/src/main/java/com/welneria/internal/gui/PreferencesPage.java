package com.welneria.internal.gui;

import java.awt.Window;

import javax.swing.JPanel;

/**
 * A page of the preferences dialog: it loads the settings into its fields and saves them back;
 * saving returns false when the input is not valid.
 */
public abstract class PreferencesPage extends JPanel {
    private final Window owner;

    protected PreferencesPage(Window owner) {
        this.owner = owner;
    }

    public Window getOwnerWindow() {
        return owner;
    }

    protected abstract void loadSettings();

    public abstract boolean saveSettings();
}
