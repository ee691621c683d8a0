/*
 * Static factory that delegates to ChooserUtils for a new chooser button; not instantiable.
 */
package com.welneria.internal.gui;

import javax.swing.JButton;

/** Creates the "..." chooser buttons. */
public final class ChooserButtonFactory {
    private ChooserButtonFactory() {
    }

    public static JButton create() {
        return ChooserUtils.createButton();
    }
}
