package com.welneria.internal.gui.undo.action;

import com.welneria.internal.gui.undo.UndoHistory;
import com.welneria.internal.gui.undo.UndoableItem;

import java.awt.event.ActionEvent;

/**
 * A menu entry of the redo list: redoes the edits up to and including its edit.
 */
public class RedoItem<I extends UndoableItem> extends HistoryItemAction<I> {
    public RedoItem(I item, UndoHistory<I> history) {
        super(item, history);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        while (getHistory().canRedo() && getHistory().getRedoEdits().contains(getItem())) {
            getHistory().performRedo();
        }
    }
}
