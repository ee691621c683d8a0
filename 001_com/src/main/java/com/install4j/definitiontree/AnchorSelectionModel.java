package com.install4j.definitiontree;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A selection model that allows for the selection of multiple nodes on different
 * parents, but fixes the selection to the parent of the anchor path.
 */
public class AnchorSelectionModel extends DefaultTreeSelectionModel {

  private JTree tree;

  private enum SelectionAction {
    CLEAR,
    SKIP
  }
  public AnchorSelectionModel(JTree tree) {
    this.tree = tree;
    // Anchor level rule: only nodes sharing the anchor path's parent stay selected.
    setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
  }

  @Override
  public void setSelectionPaths(TreePath[] paths) {
    // An identical selection returns early, so no selection events fire.
    if (Arrays.equals(getSelectionPaths(), paths)) {
      return;
    }
    if (paths == null || paths.length == 0) {
      clearSelection();
      return;
    }

    TreePath path = tree.getAnchorSelectionPath();
    // Falls back to the first path when the tree's anchor is not among the new paths.
    if (path == null || !Arrays.asList(paths).contains(path)) {
      path = paths[0];
    }
    if (selection != null) {
      Set<TreePath> pathSet = new HashSet<>(Arrays.asList(paths));
      if (!pathSet.containsAll(Arrays.asList(selection))) {
        // in this case we can not just ignore the updates, we have to clear
        // the selection to get rid of nodes not on the right level
        clearSelection();
      }
    }
    // New paths on a level other than the anchor's are dropped, and paths already selected are not
    // added again.
    applySelection(paths, path, SelectionAction.SKIP);
  }

  @Override
  public void addSelectionPaths(TreePath[] paths) {
    // Adding a path from another level clears the existing selection first, so a mixed-level add
    // keeps only the later paths.
    applySelection(paths, getLeadSelectionPath(), SelectionAction.CLEAR);
  }

  private void applySelection(TreePath[] paths, TreePath anchorPath, SelectionAction action) {
    if (paths == null || paths.length == 0) {
      return;
    }

    if (anchorPath == null) {
      // Without an anchor, no level filtering is applied.
      super.addSelectionPaths(paths);
    } else {
      TreePath anchorParent = anchorPath.getParentPath();
      for (TreePath path : paths) {
        TreePath pathParent = path.getParentPath();
        switch (action) {
          case CLEAR:
            if (!pathsEqual(pathParent, anchorParent)) {
              clearSelection();
            }
            super.addSelectionPaths(new TreePath[]{path});
            break;
          case SKIP:
            if (pathsEqual(pathParent, anchorParent) && !isPathSelected(path)) {
              super.addSelectionPaths(new TreePath[]{path});
            }
            break;
        }
      }
    }
  }

  /**
   * Null-safe: two null parents count as equal.
   */
  private boolean pathsEqual(TreePath path1, TreePath path2) {
    if (path1 == null || path2 == null) {
      return path1 == path2;
    } else {
      return path1.equals(path2);
    }
  }
}
