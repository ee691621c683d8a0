package com.welneria.internal.gui.toolbar;

import javax.swing.JMenuItem;

public interface MenuItemSource {
    /**
     * Builders return true once anything was added, and composites then rebuild their cache.
     */
    boolean hasItems();
    JMenuItem[] getItems();
}
