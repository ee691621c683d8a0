/*
 * Tree node for a named folder whose name is its user object. It always reports itself as a
 * non-leaf and compares to other folders by name. It offers two notions of sameness: same name, or
 * same chain of names up to the root. Pasting is passed down to every direct child, and child
 * folders pass it on in turn.
 */
package com.install4j.definitiontree;

import com.install4j.config.ProjectConfig;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NotNull;

public class FolderNode extends ConfigTreeNode implements NamedNode {

    public FolderNode(String name) {
        super(name);
    }

    @Override
    public String getName() {
        return (String) getUserObject();
    }

    @Override
    public void setName(String name) {
        setUserObject(name);
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public DefaultMutableTreeNode getLastLeaf() {
        // Descends through last children until a node has none; an empty folder returns itself.
        DefaultMutableTreeNode last = this;
        while (last.getChildCount() > 0) {
            last = (DefaultMutableTreeNode) last.getLastChild();
        }
        return last;
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // Orders folders by name. Any non-folder compares as 0.
        return o instanceof FolderNode ? getName().compareTo(((FolderNode) o).getName()) : 0;
    }

    @Override
    public boolean isEquivalent(ConfigTreeNode node) {
        return node instanceof FolderNode && ((FolderNode) node).getName().equals(getName());
    }

    @Override
    public boolean isEquivalentForRefresh(ConfigTreeNode node) {
        if (!(node instanceof FolderNode)) {
            return false;
        }
        // Unlike isEquivalent, folders with the same name under different parents differ here.
        return getFullPath().equals(((FolderNode) node).getFullPath());
    }

    /**
     * Names are collected from this node up to the root, so folder b inside a gives 'b/a/'; the
     * unnamed root adds nothing. Every ancestor must be a FolderNode.
     */
    private String getFullPath() {
        StringBuilder builder = new StringBuilder();
        TreeNode node = this;
        while (node != null) {
            String name = ((FolderNode) node).getName();
            if (!name.isEmpty()) {
                builder.append(name);
                builder.append('/');
            }
            node = node.getParent();
        }
        return builder.toString();
    }

    /**
     * Joins folder names from path index start down to this node. For root, a, b with start 1 and
     * '/', the result is 'a/b'. Start 0 gives the same, since the root's empty name leaves the
     * builder empty.
     */
    public String getPathFrom(int start, char separator) {
        StringBuilder builder = new StringBuilder();
        TreeNode[] path = getPath();
        for (int i = start; i < path.length; i++) {
            if (!builder.isEmpty()) {
                builder.append(separator);
            }
            builder.append(((FolderNode) path[i]).getName());
        }
        return builder.toString();
    }

    @Override
    public void pasted(ProjectConfig config, boolean externalPaste) {
        super.pasted(config, externalPaste);
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            ((ConfigTreeNode) getChildAt(i)).pasted(config, externalPaste);
        }
    }
}
