/*
 * Tree node that shows a PropertyItem's display text with a property icon and returns the item
 * through getItem.
 */
package com.install4j.gui.configtree;

import com.install4j.Dialogs;
import com.install4j.gui.tree.TextTreeNode;

import javax.swing.Icon;

public class PropertyNode extends TextTreeNode implements NodeSource {

    private static final Icon icon = Dialogs.loadIcon("property.svg");

    private PropertyItem property;

    /**
     * The label is fixed at construction from getDisplayText.
     */
    public PropertyNode(PropertyItem property) {
        super(property.getDisplayText());
        this.property = property;
    }

    @Override
    public TreeItem getItem() {
        return property;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }
}
