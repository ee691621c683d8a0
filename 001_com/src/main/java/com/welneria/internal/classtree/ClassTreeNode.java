package com.welneria.internal.classtree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the class tree: a package (which may have children) or a class. The root has no name.
 */
public class ClassTreeNode extends DefaultMutableTreeNode {
    private final boolean isClass;

    public ClassTreeNode() {
        this("", false);
    }

    public ClassTreeNode(String name, boolean isClass) {
        super(name, !isClass);
        this.isClass = isClass;
    }

    public boolean isPackage() {
        return !isClass;
    }
}
