/*
 * Builds a form hint as a wrapping label in the shared hint foreground, one point smaller than the
 * look and feel's label font; every fluent method returns the same instance, so calls chain and
 * the result is added directly.
 */
package com.welneria.internal.gui;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * A hint below a form field: a wrapping label in a smaller, muted font.
 */
public class HintComponent extends MultiLineLabel {
    public HintComponent() {
        this("");
    }

    public HintComponent(String text) {
        super(text);
        Font font = UIManager.getFont("Label.font");
        if (font != null) {
            // Without a Label.font the inherited font stays; a 13-point label font gives a
            // 12-point hint.
            applyFont(font.deriveFont(font.getSize2D() - 1));
        }
        setForeground(ButtonSizes.HINT_FOREGROUND);
    }

    public JComponent getComponent() {
        return this;
    }

    @Override
    public HintComponent withColumns(int columns) {
        super.withColumns(columns);
        return this;
    }

    public HintComponent build() {
        return this;
    }

    public HintComponent asComponent() {
        return this;
    }
}
