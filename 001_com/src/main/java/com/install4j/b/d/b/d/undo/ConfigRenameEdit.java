/*
 * Rename record that also renames a ComponentConfig. Undo and redo first set the config's name to
 * the old or new config value, then let NodeRenameEdit relabel the tree node. The config name and
 * the node label are stored as separate strings, so they can differ.
 */
package com.install4j.b.d.b.d.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.install4j.config.ComponentConfig;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.DefinitionTreePanel;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ConfigRenameEdit extends NodeRenameEdit {
    private final ComponentConfig config;
    private final String configOldValue;

    private final String configNewValue;

    public ConfigRenameEdit(ConfigTreeNode _node, ComponentConfig _config, String _oldValue, String _newValue, String _configOldValue, String _configNewValue, DefinitionTreePanel definitionTree, String name, ViewItemAction viewItemAction, UndoConfigHandler undoHandler) {
        super(_node, _oldValue, _newValue, definitionTree, name, viewItemAction, undoHandler);
        config = _config;
        configOldValue = _configOldValue;
        configNewValue = _configNewValue;
    }

    @Override
    protected void undoChange() throws CannotUndoException {
        // The config name is set first, so it is already in place when the parent class refreshes
        // the node and prepares its selection.
        config.setName(configOldValue);
        super.undoChange();
    }

    @Override
    protected void redoChange() throws CannotRedoException {
        config.setName(configNewValue);
        super.redoChange();
    }
}
