/*
 * Records the enabled flag and permission string of one file attributes node before and after a
 * change, so the change can be undone and redone. Undo applies the old pair and redo applies the
 * new pair. Both go through applyState, which looks the node up again through the definition tree,
 * writes both values and then asks the base edit to update the node.
 */
package com.install4j.designer.tree;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.install4j.distribution.nodes.FileAttributesNode;
import com.install4j.definitiontree.DefinitionTreePanel;
import com.install4j.b.d.b.d.undo.DefinitionTreeEdit;

public class FileNodeChangeEdit extends DefinitionTreeEdit {
    private final FileAttributesNode node;
    private final boolean oldFlag;
    private final boolean newFlag;
    private final String oldValue;

    private final String newValue;

    public FileNodeChangeEdit(FileAttributesNode node, boolean oldFlag, boolean newFlag, String oldValue, String newValue, DefinitionTreePanel definitionTree, String presentationName, ViewItemAction viewItemAction, UndoConfigHandler undoHandler) {
        super(definitionTree, presentationName, viewItemAction, undoHandler);
        this.node = node;
        this.oldFlag = oldFlag;
        this.newFlag = newFlag;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    protected void undoChange() {
        applyState(oldFlag, oldValue);
    }

    @Override
    protected void redoChange() {
        applyState(newFlag, newValue);
    }

    /**
     * The flag and the value are always applied together, so one call restores the node's complete
     * state for that direction.
     */
    private void applyState(boolean flag, String value) {
        // Writes go to the node returned by refreshNode, not to the stored reference directly. The
        // cast assumes that node is still a FileAttributesNode.
        FileAttributesNode fileAttributesNode = (FileAttributesNode) getDefinitionTree().refreshNode(this.node);
        fileAttributesNode.setEnabled(flag);
        fileAttributesNode.setPermissions(value);
        // Runs after both setters, so the update sees the flag and the permissions already
        // changed.
        updateNode(fileAttributesNode);
    }
}
