/*
 * Checks insertEdit on a history whose edits are all undone. Two edits are posted and both undone;
 * inserting the first again must make it the undo item while the second stays next in line to
 * redo.
 */
package com.welneria.internal.gui.undo;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class UndoHistoryTest {

    @Test
    void insertEditRedoesUpToTheEdit() {
        // The anonymous subclass supplies the item class and the two tooltip texts the history
        // asks for.
        UndoHistory<UndoableItem> history = new UndoHistory<>() {
            @Override
            protected Class<UndoableItem> itemClass() {
                return UndoableItem.class;
            }

            @Override
            public String undoTooltip() {
                return "Undo";
            }

            @Override
            public String redoTooltip() {
                return "Redo";
            }
        };
        UndoableItem first = new UndoableItem(), second = new UndoableItem();
        history.postEdit(first);
        history.postEdit(second);
        history.undo();
        history.undo();
        // Both undone: the first is redone again, the second stays to be redone.
        history.insertEdit(first);
        assertSame(first, history.getUndoItem());
        assertSame(second, history.getRedoItem());
    }
}
