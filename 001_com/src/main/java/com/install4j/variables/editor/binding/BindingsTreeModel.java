/*
 * Fills the bindings tree. Each binding becomes a BindingNode under the root, and the binding's
 * path is handed to buildNodes below that node.
 */
package com.install4j.variables.editor.binding;

import com.install4j.gui.configtree.TreeModelBase2;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class BindingsTreeModel extends TreeModelBase2<BoundVariableIndex.Binding> {
    @Override
    protected void populate(List<BoundVariableIndex.Binding> bindings) {
        // A null list, such as the one passed while no index is loaded, adds no nodes.
        if (bindings == null) {
            return;
        }

        final DefaultMutableTreeNode rootNode = getRootNode();
        for (BoundVariableIndex.Binding binding : bindings) {
            BindingNode bindingNode = new BindingNode(binding);
            rootNode.add(bindingNode);
            buildNodes(bindingNode, binding.getPath());
        }
    }
}
