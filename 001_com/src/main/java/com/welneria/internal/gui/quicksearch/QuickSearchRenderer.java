/*
 * List cell renderer that takes a query and a row to highlight, and exposes its rendered text.
 */
package com.welneria.internal.gui.quicksearch;

import javax.swing.ListCellRenderer;

public interface QuickSearchRenderer extends ListCellRenderer {
  void setQuickSearchData(SearchQuery query, int index);

  void clearQuickSearchData();

  String getText();
}
