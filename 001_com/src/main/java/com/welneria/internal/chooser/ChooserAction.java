/*
 * Modes the chooser dialog can run in, each carrying a localized label that toString returns and
 * the dialog shows on its OK button.
 */
package com.welneria.internal.chooser;

import com.welneria.internal.gui.Messages2;

import org.jetbrains.annotations.Nls;

public enum ChooserAction {
    SHOW(Messages2.getString("ok.action")),
    OPEN(Messages2.getString("open.action")),
    SAVE(Messages2.getString("save.action"));

    private final String label;

    ChooserAction(@Nls String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
