/*
 * Tree node that holds display text; getIcon returns null, so ConfigTree's renderer shows folder
 * icons.
 */
package com.install4j.gui.tree;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class TextTreeNode extends DefaultMutableTreeNode {
    public TextTreeNode(String userObject) {
        super(userObject);
    }

    public Icon getIcon() {
        return null;
    }
}
