/*
 * Two build states, each with a display label and an icon loaded once when the enum initializes;
 * toString returns the label, so lists and renderers show it.
 */
package com.install4j.ui;

import com.install4j.Dialogs;

import javax.swing.Icon;

public enum BuildStatus {
    IDLE("Idle", "idle_16.png"),
    BUSY("Busy", "busy_16.png");

    private final String label;
    private final Icon icon;

    BuildStatus(String label, String resourcePath) {
        this.label = label;
        this.icon = Dialogs.loadIcon(resourcePath);
    }

    public String getLabel() {
        return label;
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return label;
    }
}
