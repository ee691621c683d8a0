/*
 * Hands the list and renderer to ListRenderers.install, which sets the renderer and repaints the
 * list.
 */
package com.welneria.internal.gui;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/** List helpers; see ListRenderers. */
public final class ListSupport {
    private ListSupport() {
    }

    @SuppressWarnings("rawtypes")
    public static void setRenderer(JList list, ListCellRenderer renderer) {
        ListRenderers.install(list, renderer);
    }
}
