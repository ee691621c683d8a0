/*
 * Base tree node for config trees, with the title as its user object; subclasses decide when two
 * nodes count as equivalent for a refresh.
 */
package com.install4j.definitiontree;

import com.install4j.config.ProjectConfig;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jetbrains.annotations.NotNull;

public abstract class ConfigTreeNode extends DefaultMutableTreeNode implements Comparable {
    protected ConfigTreeNode(Object title) {
        super(title);
    }

    public int getChildIndex(ConfigTreeNode node) {
        // children stays null until a child is first inserted, so -1 covers both an empty node and
        // a node not found.
        return children == null ? -1 : children.indexOf(node);
    }

    @Override
    public int compareTo(@NotNull Object o) {
        return 0;
    }

    public void pasted(ProjectConfig projectConfig, boolean flag) {
    }

    public boolean isEquivalent(ConfigTreeNode node) {
        return false;
    }

    public abstract boolean isEquivalentForRefresh(ConfigTreeNode node);
}
