package com.welneria.internal.gui;

import javax.swing.JList;

/** A list of items that wraps horizontally to the width of its viewport. */
public class ItemList<E> extends JList<E> {
    @Override
    public boolean getScrollableTracksViewportWidth() {
        return getLayoutOrientation() == HORIZONTAL_WRAP || super.getScrollableTracksViewportWidth();
    }
}
