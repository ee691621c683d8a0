/*
 * Joins a removal and an insertion into one undo step, such as a move. Redo runs the removal and
 * then the insertion, and undo reverses both in the opposite order.
 */
package com.install4j.b.d.b.d.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.install4j.definitiontree.DefinitionTreePanel;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class PairEdit extends DefinitionTreeEdit {

    private final NodesRemoveEdit first;

    private final NodesAddEdit second;

    public PairEdit(NodesRemoveEdit _first, NodesAddEdit _second, DefinitionTreePanel definitionTree, String name, ViewItemAction viewItemAction, UndoConfigHandler undoHandler) {
        super(definitionTree, name, viewItemAction, undoHandler);
        // When both edits share a parent, the one with the larger index gets offset -1 on each
        // insertion it makes, and the add edit gets it on a tie; e.g. a remove at 3 and an add at
        // 5 make redo of the add insert at 4.
        if (_first.getParentNode() == _second.getParentNode()) {
            if (_first.getIndex() > _second.getIndex()) {
                _first.setOffset(-1);
            } else {
                _second.setOffset(-1);
            }
        }
        first = _first;
        second = _second;
    }

    @Override
    protected void undoChange() throws CannotUndoException {
        second.undo();
        first.undo();
    }

    @Override
    protected void redoChange() throws CannotRedoException {
        first.redo();
        second.redo();
    }

}
