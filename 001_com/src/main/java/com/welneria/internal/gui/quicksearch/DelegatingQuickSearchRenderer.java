/*
 * Wraps a QuickSearchListCellRenderer inside a composite list cell renderer and forwards the quick
 * search data, text and colours to that inner label, so a composite cell can still show the match
 * highlight.
 */
package com.welneria.internal.gui.quicksearch;

import com.welneria.internal.gui.CompositeListCellRenderer;

import java.awt.Color;

import javax.swing.JList;

public class DelegatingQuickSearchRenderer extends CompositeListCellRenderer implements QuickSearchRenderer {
  private QuickSearchListCellRenderer renderer;

  /**
   * The inner label starts transparent and carries the opaqueness key, so QuickSearchLabel's
   * highlight painting can make it opaque just for the clipped repaint and then restore it.
   */
  public DelegatingQuickSearchRenderer() {
    renderer = new QuickSearchListCellRenderer();
    renderer.setOpaque(false);
    renderer.putClientProperty(QuickSearchLabel.CHANGE_OPAQUENESS_KEY, Boolean.TRUE);
  }

  protected QuickSearchListCellRenderer getQuickSearchRenderer() {
    return renderer;
  }

  @Override
  public void setQuickSearchData(SearchQuery query, int index) {
    renderer.setQuickSearchData(query, index);
  }

  @Override
  public void clearQuickSearchData() {
    renderer.clearQuickSearchData();
  }

  @Override
  public String getText() {
    return renderer.getText();
  }

  /**
   * Colours are applied to both the composite and the inner label so the two stay in step.
   */
  @Override
  protected void setRendererBackground(Color background) {
    super.setRendererBackground(background);
    renderer.setBackground(background);
  }

  @Override
  protected void setRendererForeground(Color foreground) {
    super.setRendererForeground(foreground);
    renderer.setForeground(foreground);
  }

  protected void prepareForPaint(JList list, int index) {
    renderer.prepareForPaint(list, index);
  }
}
