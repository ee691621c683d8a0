/*
 * Tree panel that shows search paths, builds its model with SearchTreeBuilder and is labeled
 * "Search result:".
 */
package com.install4j.beans.search;

import com.install4j.dialog.ShowIdsOption;
import com.install4j.gui.configtree.SelectionConsumer;
import com.install4j.gui.configtree.TreeModelBase2;
import com.install4j.gui.configtree.TreePanel;

import org.jetbrains.annotations.NotNull;

public class SearchResultPanel extends TreePanel<SearchPath> {

  public SearchResultPanel(ShowIdsOption showIdsOption, SelectionConsumer selectionConsumer) {
    super(showIdsOption, selectionConsumer);
  }

  @Override
  protected @NotNull TreeModelBase2<SearchPath> createModel() {
    return new SearchTreeBuilder();
  }

  @Override
  protected int getVisibleRowCount() {
    // Twelve rows set the result tree's preferred visible height.
    return 12;
  }

  @Override
  protected @NotNull String getLabelText() {
    return "Search result:";
  }

}
