package com.welneria.internal.gui.quicksearch;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * A list that knows whether a quick search runs on it.
 */
public class SearchableList<E> extends JList<E> {
    private boolean quickSearchActive;

    public SearchableList() {
    }

    public SearchableList(ListModel<E> dataModel) {
        super(dataModel);
    }

    public SearchableList(E[] listData) {
        super(listData);
    }

    public SearchableList(Vector<E> listData) {
        super(listData);
    }

    public boolean isQuickSearchActive() {
        return quickSearchActive;
    }

    /** Hides a tool tip showing over the list. */
    public void hidePopup() {
        javax.swing.ToolTipManager manager = javax.swing.ToolTipManager.sharedInstance();
        manager.setEnabled(false);
        manager.setEnabled(true);
    }

    public void setQuickSearchActive(boolean quickSearchActive) {
        this.quickSearchActive = quickSearchActive;
        repaint();
    }
}
