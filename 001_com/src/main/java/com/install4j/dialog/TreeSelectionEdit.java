/*
 * Undoable edit for the checked state of a node in a CheckBoxTree. Redo applies the state recorded
 * at construction and undo applies its opposite. Both act on the node that findEquivalent returns
 * from the tree.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.tree.CheckBoxTree;
import com.welneria.internal.gui.tree.CheckableNode;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.UndoableComponentEdit;
import com.melmedor.undo.ViewItemAction;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class TreeSelectionEdit extends UndoableComponentEdit {

    private CheckableNode node;
    private boolean wasSelected;

    public TreeSelectionEdit(final CheckableNode node, final String description, final ViewItemAction viewItemAction, final CheckBoxTree tree,
                             final UndoConfigHandler undoConfigHandler) {
        super(description, viewItemAction, tree, undoConfigHandler);
        this.node = node;
        wasSelected = node.isSelected();
    }

    private CheckBoxTree tree() {
        return (CheckBoxTree) getFocusComponent();
    }

    @Override
    protected void undoChange() {
        applySelection(!wasSelected);
    }

    @Override
    protected void redoChange() {
        applySelection(wasSelected);
    }

    private void applySelection(boolean selected) {
        CheckBoxTree tree = tree();
        // The edit acts on the matching node found in the current tree, not directly on the stored
        // node.
        CheckableNode equivalent = tree.findEquivalent(node);
        equivalent.setSelected(selected, false);
        // After the state is set, the path is made visible and expanded, and the change is
        // reported to the model so the node's check box is redrawn.
        TreePath selectionPath = new TreePath(equivalent.getPath());
        tree.makeVisible(selectionPath);
        tree.expandPath(selectionPath);
        ((DefaultTreeModel) tree.getModel()).nodeChanged(equivalent);
    }
}
