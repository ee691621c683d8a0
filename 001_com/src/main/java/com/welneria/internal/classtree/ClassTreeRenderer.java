/*
 * A tree cell renderer that keeps the parent's label styling and sets the icon: the package icon
 * for nodes whose isPackage is true, and the class icon for all others. Both icons are null until
 * their setters run, so cells drawn before that have no icon.
 */
package com.welneria.internal.classtree;

import com.welneria.internal.gui.quicksearch.TreeCellRenderer2;

import javax.swing.Icon;
import javax.swing.JTree;

public class ClassTreeRenderer extends TreeCellRenderer2 {
    private Icon packageIcon;
    private Icon classIcon;

    public void setPackageIcon(Icon icon) {
        this.packageIcon = icon;
    }

    public void setClassIcon(Icon icon) {
        this.classIcon = icon;
    }

    @Override
    protected void customizeStyledLabel(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.customizeStyledLabel(tree, value, selected, expanded, leaf, row, hasFocus);
        // Every tree value must be a ClassTreeNode; any other node type fails here with a
        // ClassCastException.
        ClassTreeNode node = (ClassTreeNode) value;
        if (node.isPackage()) {
            setIcon(packageIcon);
        } else {
            setIcon(classIcon);
        }
    }
}
