package com.welneria.internal.gui;

import com.jidesoft.tree.QuickTreeFilterField;

import javax.swing.tree.TreeModel;

/**
 * A filter field for a tree: its display model (getDisplayTreeModel) shows the nodes whose text
 * contains the typed text. Subclasses hook into applyFilter(String), which gets the current text.
 */
public class TreeFilterField extends QuickTreeFilterField {

    public TreeFilterField(TreeModel model) {
        super(model);
    }

    @Override
    protected final void applyFilter() {
        applyFilter(getText());
    }

    /** Filters the display model by the given text (the field's current text). */
    public void applyFilter(String filter) {
        super.applyFilter();
    }
}
