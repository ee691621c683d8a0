package com.install4j.definitiontree;

import com.welneria.internal.gui.quicksearch.ExtendedTree;

import java.util.Arrays;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A JTree that implements the logic for keeping the leadSelectionPath
 * within the bounds of the current selection:
 * <ul>
 *   <li>If the leadSelectionPath is beyond the first or last selection, it is changed to the
 *     first or last selection respectively.</li>
 *   <li>If the leadSelectionPath lies between the min and max of the selection, it is
 *     kept unchanged.</li>
 * </ul>
 */
public class LeadSelectionTree extends ExtendedTree {

  public LeadSelectionTree(TreeModel treeModel) {
    super(treeModel);
  }

  @Override
  public void setLeadSelectionPath(TreePath newLeadPath) {
    boolean leadPathAdjusted = false;
    int[] rows = getSelectionRows();
    if (rows != null && rows.length > 0) {
      // Sorted so the first and last entries are the selection's minimum and maximum rows.
      Arrays.sort(rows);
      // A path with no visible row gives -1, which is clamped to the first selected row.
      int adjustedLeadRow = getRowForPath(newLeadPath);
      if (rows[0] > adjustedLeadRow) {
        adjustedLeadRow = rows[0];
        leadPathAdjusted = true;
      } else if (rows[rows.length - 1] < adjustedLeadRow) {
        adjustedLeadRow = rows[rows.length - 1];
        leadPathAdjusted = true;
      }
      newLeadPath = getPathForRow(adjustedLeadRow);
    }
    super.setLeadSelectionPath(newLeadPath);

    // we need to fire in case we corrected the leadPath
    if (leadPathAdjusted) {
      // Deferred, and given the root path as the old value instead of the real previous lead, so
      // listeners see the corrected lead.
      SwingUtilities.invokeLater(() -> firePropertyChange("leadSelectionPath",
          new TreePath(getModel().getRoot()),
          getLeadSelectionPath()));
    }
  }
}
