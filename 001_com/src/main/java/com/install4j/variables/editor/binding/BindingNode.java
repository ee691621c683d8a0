/*
 * Tree node for one binding of a variable name. Its text is the binding's styled description and
 * its item is the bound property. All such nodes share one property icon, loaded once.
 */
package com.install4j.variables.editor.binding;

import com.install4j.Dialogs;
import com.install4j.gui.configtree.NodeSource;
import com.install4j.gui.configtree.TreeItem;
import com.install4j.gui.tree.TextTreeNode;

import javax.swing.Icon;

public class BindingNode extends TextTreeNode implements NodeSource {
    private static final Icon PROPERTY_ICON = Dialogs.loadIcon("property.svg");

    private BoundVariableIndex.Binding binding;

    public BindingNode(BoundVariableIndex.Binding binding) {
        super(binding.getDescription());
        this.binding = binding;
    }

    @Override
    public TreeItem getItem() {
        return binding.getProperty();
    }

    @Override
    public Icon getIcon() {
        return PROPERTY_ICON;
    }
}
