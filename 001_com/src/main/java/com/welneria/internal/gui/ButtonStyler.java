package com.welneria.internal.gui;

import java.awt.Insets;

import javax.swing.AbstractButton;

/** Styles small inline buttons placed next to fields: no focus painting, tight margins. */
public final class ButtonStyler {
    private ButtonStyler() {
    }

    public static <T extends AbstractButton> T apply(T button) {
        button.setFocusable(false);
        button.setMargin(new Insets(1, 2, 1, 2));
        button.putClientProperty("JButton.buttonType", "toolBarButton");
        return button;
    }
}
