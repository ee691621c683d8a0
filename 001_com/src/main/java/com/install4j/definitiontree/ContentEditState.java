/*
 * Captures and restores the editing context of a config panel for undo support. saveState records
 * the tree's selected node and the panel's current config. restoreState reselects that node,
 * reports the saved config to the handler and reloads the panel, so saveState must have run first.
 */
package com.install4j.definitiontree;

import com.melmedor.undo.ViewItemAction;

public class ContentEditState<C> implements ViewItemAction {

    private final ConfigPanelBase<C, ?> owner;
    private ConfigTreeNode selectedNode;
    private C savedObject;

    public ContentEditState(ConfigPanelBase<C, ?> owner) {
        this.owner = owner;
    }

    @Override
    public void activate() {
        owner.getProject().setActivator(owner.getHandler().getContextHandler());
    }

    @Override
    public void saveState() {
        selectedNode = owner.getHandler().getTree().getSelectedNode();
        savedObject = owner.getConfig();
    }

    @Override
    public void restoreState() {
        DefinitionPanel<? super C, ?> handler = owner.getHandler();
        handler.getTree().selectNode(selectedNode);
        handler.onObjectSelected(savedObject);
        owner.loadIntoPanel();
    }

    @Override
    public Object getEditedObject() {
        return savedObject;
    }
}
