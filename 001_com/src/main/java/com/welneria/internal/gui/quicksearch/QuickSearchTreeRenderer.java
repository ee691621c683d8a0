/*
 * A tree table that remembers a query and the tree path of the current match. It hands the query
 * only to the column renderer showing the matched node; clearing resets both.
 */
package com.welneria.internal.gui.quicksearch;

import com.jidesoft.grid.TreeTable;
import com.welneria.internal.gui.Icons;
import com.jidesoft.grid.TreeTableModel;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class QuickSearchTreeRenderer extends TreeTable {
  private SearchQuery searchData;
  private TreePath matchedPath;

  public QuickSearchTreeRenderer(TreeTableModel treeModel, TreeCellRenderer r) {
    super(treeModel, r);
  }

  public void setQuickSearchData(SearchQuery query, TreePath matchedPath) {
    this.searchData = query;
    this.matchedPath = matchedPath;
  }

  public void clearQuickSearchData() {
    searchData = null;
    matchedPath = null;
  }

  protected void applyToColumn(Object value, TableColumn column) {
    Icons r = (Icons) column.getCellRenderer();
    if (r != null) {
      // A value counts as matched only if it is the very object at the end of the path. Every
      // other value gets a null query, so a renderer reused across rows drops an earlier
      // highlight.
      if (matchedPath != null && value == matchedPath.getLastPathComponent()) {
        r.setQuickSearchData(searchData);
      } else {
        r.setQuickSearchData(null);
      }
    }
  }

  @Override
  protected TableCellRenderer createColumnRenderer() {
    return new Icons();
  }
}
