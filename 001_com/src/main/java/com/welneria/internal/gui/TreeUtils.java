/*
 * Returns a tree's selected paths sorted by their display row.
 */
package com.welneria.internal.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Tree helpers.
 */
public class TreeUtils {
    /** The selected paths in row order; empty without a selection. */
    public static List<TreePath> getSelectedPaths(JTree tree) {
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null) {
            return new ArrayList<>();
        }
        List<TreePath> result = new ArrayList<>(Arrays.asList(paths));
        // A path hidden under a collapsed parent has row -1, so it sorts before every visible
        // path.
        result.sort((a, b) -> Integer.compare(tree.getRowForPath(a), tree.getRowForPath(b)));
        return result;
    }
}
