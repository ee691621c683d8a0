/*
 * Fixes multiple selection through an overridable hook and offers getSelectedValue as another name
 * for the inherited getSelectedItem.
 */
package com.welneria.internal.gui;

import java.awt.Window;
import java.util.List;

/** A list selection dialog whose subclasses decide on multiple selection. */
public class SelectionDialog<E> extends ListSelectionDialog<E> {

    public SelectionDialog(Window parent, List<E> items, String title, String label, int width, int height) {
        super(parent, items, title, label, width, height);
    }

    /**
     * Final so that subclasses override isMultipleSelectionAllowed instead, which allows multiple
     * selection unless overridden.
     */
    @Override
    protected final boolean isMultiSelection() {
        return isMultipleSelectionAllowed();
    }

    protected boolean isMultipleSelectionAllowed() {
        return true;
    }

    public E getSelectedValue() {
        return getSelectedItem();
    }
}
