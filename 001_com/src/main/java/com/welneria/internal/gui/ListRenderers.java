/*
 * Sets the renderer on the list and repaints it, so rows already on screen are drawn again with
 * the new renderer.
 */
package com.welneria.internal.gui;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/** Installs a cell renderer on a list. */
public final class ListRenderers {
    private ListRenderers() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void install(JList list, ListCellRenderer renderer) {
        list.setCellRenderer(renderer);
        list.repaint();
    }
}
