package com.welneria.internal.gui.toolbar;

import javax.swing.AbstractButton;

/**
 * Supplies the buttons to show in a toolbar.
 */
public interface ButtonSource {
    /**
     * Composites rebuild their cached buttons whenever this returns true.
     */
    boolean hasItems();
    AbstractButton[] getItems();
}
