/*
 * Callbacks that drive quick search on a component; the defaults assume the implementer is itself
 * a JComponent and cannot select the highlighted item.
 */
package com.welneria.internal.gui.quicksearch;

import javax.swing.JComponent;

public interface QuickSearchable {
  void refreshQuickSearch();

  boolean processQuickSearch(SearchQuery query, QuickSearchAction action);

  void endQuickSearch();

  default void selectHighlighted() {}

  default boolean isSelectHighlightedSupported() {
    return false;
  }

  default JComponent getQuickSearchComponent() {
    return (JComponent) this;
  }
}
