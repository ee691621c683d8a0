/*
 * Base tree node for picking coupled components in a check box tree, recording each selection
 * change as an undoable edit. selectionChanged builds an edit holding the new state and hands it
 * to the window's undo manager. Undo and redo re-apply the opposite or the same state to the node
 * found by id among the root's children, falling back to the node that made the edit. Subclasses
 * supply the id and the undo text.
 */
package com.install4j.runtime.beans.customizers.coupledcomponents;

import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.undo.ConfigRegistryAdapter;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.UndoableComponentEdit;
import com.melmedor.undo.ViewItemAction;
import com.welneria.internal.gui.tree.AbstractCheckNode;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class AbstractCoupledComponentsSelectionNode extends AbstractCheckNode {
    protected AbstractCoupledComponentsSelectionNode(CoupledComponentsSelectionModel model, boolean selected) {
        super(model, selected);
    }

    public CoupledComponentsSelectionModel getModel() {
        return (CoupledComponentsSelectionModel) super.getModel();
    }

    public abstract String getId();

    protected abstract String getUndoText();

    protected void selectionChanged() {
        super.selectionChanged();
        ElementEditorPanel view = getModel().getCustomizer().getView();
        final UndoConfigHandler window = view.getWindow();
        // getUndoText is read after the selection has changed, so it describes the new state.
        final CoupledComponentSelectedEdit coupledComponentSelectedEdit = new CoupledComponentSelectedEdit(isSelected(), getUndoText(),
                new ConfigRegistryAdapter(view.getModel()), getModel().getCustomizer().getCheckTree(), window);
        window.getUndoManager().addEdit(coupledComponentSelectedEdit);
    }

    private class CoupledComponentSelectedEdit extends UndoableComponentEdit {
        private boolean selected;

        public CoupledComponentSelectedEdit(boolean selected, String name, ViewItemAction viewItemAction, JComponent tree, UndoConfigHandler undoHandler) {
            super(name, viewItemAction, tree, undoHandler);
            this.selected = selected;
        }

        protected void undoChange() {
            // Undo sets the negation of the recorded state, which treats the change as a single
            // toggle.
            applySelected(!selected);
        }

        protected void redoChange() {
            applySelected(selected);
        }

        private void applySelected(boolean selected) {
            AbstractCoupledComponentsSelectionNode abstractCoupledComponentsSelectionNode = refreshNode();
            abstractCoupledComponentsSelectionNode.setSelected(selected, false);
        }

        // The tree may have been rebuilt, so look up the current node with the same id
        private AbstractCoupledComponentsSelectionNode refreshNode() {
            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) AbstractCoupledComponentsSelectionNode.this.getModel().getRoot();
            int childCount = rootNode.getChildCount();
            for (int i = 0; i < childCount; i++) {
                AbstractCoupledComponentsSelectionNode child = (AbstractCoupledComponentsSelectionNode) rootNode.getChildAt(i);
                if (AbstractCoupledComponentsSelectionNode.this.getId().equals(child.getId())) {
                    return child;
                }
            }
            // Only direct children of the root are searched; if no child has the same id, the
            // original node is used even if it is no longer in the tree.
            return AbstractCoupledComponentsSelectionNode.this;
        }
    }
}
