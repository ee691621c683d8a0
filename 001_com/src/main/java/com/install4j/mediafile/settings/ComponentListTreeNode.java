/*
 * Check box tree node wrapping a TreeItem, labelled with its configured name and shown with a
 * component icon for Component2 items and a folder icon otherwise.
 */
package com.install4j.mediafile.settings;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.tree.AbstractCheckNode;
import com.install4j.componenteditor.ComponentNodeRenderer;
import com.install4j.config.tree.Component2;
import com.install4j.config.tree.TreeItem;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeModel;

public class ComponentListTreeNode extends AbstractCheckNode {

    /**
     * Set once in the constructor; its ID is what the model reports when the node is checked.
     */
    private TreeItem component;

    public ComponentListTreeNode(DefaultTreeModel treeModel, TreeItem component, boolean value) {
        super(treeModel, value);
        this.component = component;
    }

    public TreeItem getComponent() {
        return component;
    }

    @Override
    public Icon getLeafIcon() {
        // Every item that is not a Component2, such as a folder, gets the folder icon.
        return component instanceof Component2 ? ComponentNodeRenderer.COMPONENT_ICON.small() : Icons.FOLDER;
    }

    @Override
    protected String getNodeText() {
        return component.getConfiguredName(false);
    }
}
