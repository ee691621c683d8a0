package com.welneria.internal.gui;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Saves which paths of a tree are expanded and selected, and restores them later, possibly into a
 * new model whose nodes are found again by a path resolver.
 */
public class TreeStateUtil {

    /** Finds the path of the new model that stands for a saved path, or null. */
    public interface PathResolver {
        TreePath resolvePath(TreePath treePath, TreeModel model);
    }

    public static class TreeState {
        private final List<TreePath> expandedPaths = new ArrayList<>();
        private final TreePath[] selectionPaths;

        public TreeState(JTree tree) {
            Object root = tree.getModel() == null ? null : tree.getModel().getRoot();
            if (root != null) {
                Enumeration<TreePath> expanded = tree.getExpandedDescendants(new TreePath(root));
                while (expanded != null && expanded.hasMoreElements()) {
                    expandedPaths.add(expanded.nextElement());
                }
            }
            selectionPaths = tree.getSelectionPaths();
        }

        public void restore(JTree tree, PathResolver resolver) {
            for (TreePath path : expandedPaths) {
                TreePath resolved = resolver.resolvePath(path, tree.getModel());
                if (resolved != null) {
                    tree.expandPath(resolved);
                }
            }
            if (selectionPaths != null) {
                List<TreePath> selection = new ArrayList<>();
                for (TreePath path : selectionPaths) {
                    TreePath resolved = resolver.resolvePath(path, tree.getModel());
                    if (resolved != null) {
                        selection.add(resolved);
                    }
                }
                tree.setSelectionPaths(selection.toArray(new TreePath[0]));
            }
        }
    }
}
