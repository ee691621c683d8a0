package com.welneria.internal.gui.undo.action;

import com.welneria.internal.gui.undo.UndoHistory;
import com.welneria.internal.gui.undo.UndoableItem;

import java.awt.event.ActionEvent;

/**
 * A menu entry of the undo list: undoes the edits up to and including its edit.
 */
public class UndoItem<I extends UndoableItem> extends HistoryItemAction<I> {
    public UndoItem(I item, UndoHistory<I> history) {
        super(item, history);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        while (getHistory().canUndo() && getHistory().getUndoEdits().contains(getItem())) {
            getHistory().performUndo();
        }
    }
}
