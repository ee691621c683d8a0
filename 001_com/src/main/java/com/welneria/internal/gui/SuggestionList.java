package com.welneria.internal.gui;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/** The list of a completion popup: single selection, never takes focus from the editor. */
public class SuggestionList<E> extends JList<E> {
    public SuggestionList() {
        setFocusable(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
}
