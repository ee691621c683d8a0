/*
 * Undo record for a change to the name of the config behind a tree node. Undo restores the name
 * given at construction, and redo restores the name that was current when undo ran.
 */
package com.install4j.b.d.b.d.undo;

import com.welneria.internal.util.XmlProperties;
import com.melmedor.config.RootedConfig;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.DefinitionTreePanel;

public class ValueChangeEdit extends DefinitionTreeEdit {

    private ConfigTreeNode node;

    private XmlProperties settings;

    private String oldValue;

    private String newValue;

    public ValueChangeEdit(ConfigTreeNode node, DefinitionTreePanel definitionTree, XmlProperties settings, String oldValue, String name, ViewItemAction viewItemAction, UndoConfigHandler undoHandler) {
        super(definitionTree, name, viewItemAction, undoHandler);
        this.node = node;
        this.settings = settings;
        this.oldValue = oldValue;
    }

    @Override
    protected void undoChange() {
        // The new name is captured only here, so redo relies on an earlier undo. The settings
        // object must be a RootedConfig, or the cast throws ClassCastException.
        this.newValue = ((RootedConfig) settings).getName();
        applyValue(oldValue);
    }

    @Override
    protected void redoChange() {
        applyValue(newValue);
    }

    private void applyValue(String value) {
        ((RootedConfig) settings).setName(value);
        // After the name is set, the panel's current instance of the node is refreshed so the tree
        // shows the change and selects it.
        ConfigTreeNode copyNode = getDefinitionTree().refreshNode(node);
        updateNode(copyNode);
    }
}
