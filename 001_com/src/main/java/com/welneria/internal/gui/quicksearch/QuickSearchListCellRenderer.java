/*
 * A one-row styled list cell renderer that also highlights the quick search match, but only in the
 * row registered with setQuickSearchData. Each getListCellRendererComponent call first decides
 * whether the row is the match row, and only then sets the value. Each setText reruns the match
 * from getStartIndex, and paint draws the highlight through QuickSearchLabel. Subclasses can hook
 * in before and after the value is set and can shift where the match search begins.
 */
package com.welneria.internal.gui.quicksearch;

import com.welneria.internal.gui.Icon2;
import com.welneria.internal.gui.ReplaceableIconContainer;
import com.jidesoft.list.StyledListCellRenderer;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JList;

public class QuickSearchListCellRenderer extends StyledListCellRenderer implements ReplaceableIconContainer, QuickSearchRenderer {
  private SearchQuery quickSearchData;
  /**
   * Row the query applies to; clearQuickSearchData keeps this value and only drops the query.
   */
  private int quickSearchIndex;
  private QuickSearchMatcher.Range quickSearchRange = new QuickSearchMatcher.Range();
  /**
   * True only while a non-null list renders the registered row and a query is set.
   */
  private boolean paintSelection;

  public QuickSearchListCellRenderer() {
    setMaxRows(1);
  }

  @Override
  public Iterable<? extends ReplaceableIconContainer.ReplaceableIcon> getReplaceableIcons() {
    return ReplaceableIconContainer.IconCollector.collect(this);
  }

  @Override
  public void setQuickSearchData(SearchQuery quickSearchData, int idx) {
    this.quickSearchData = quickSearchData;
    this.quickSearchIndex = idx;
  }

  @Override
  public void clearQuickSearchData() {
    this.quickSearchData = null;
  }

  @Override
  public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
    // This must run before the value is set, so any setText during value setup already knows
    // whether this row should be searched.
    initPaintSelection(list, index);

    if (list != null) {
      beforeGetComponent(list, value, isSelected, cellHasFocus, index);
      
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      
      afterGetComponent(list, value, isSelected, cellHasFocus, index);
    }
    
    Icon2.applyColorSettings(isIgnoreColorSettings(), this, list);
    
    return this;
  }

  /**
   * Hook for subclasses, called after the value has been set on the label.
   */
  protected void afterGetComponent(JList list, Object value, boolean isSelected,
      boolean cellHasFocus, int index) {
  }
  
  /**
   * Hook for subclasses, called before the value is set on the label.
   */
  protected void beforeGetComponent(JList list, Object value, boolean isSelected,
      boolean cellHasFocus, int index) {
    
  }
  
  /**
   * Returns the index in the text from which the quick search match is looked for.
   */
  protected int getStartIndex(int quickSearchIndex, String text) {
    return 0;
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);

    if (paintSelection && quickSearchRange.isMatched()) {
      QuickSearchLabel.paintHighlight(g, this, quickSearchRange);
    }
  }

  @Override
  public void setText(String text) {
    super.setText(text);
    findQuickSearchPattern();
  }

  /**
   * Updates the quick search highlight for the given list row.
   */
  public void prepareForPaint(JList list, int index) {
    initPaintSelection(list, index);
    findQuickSearchPattern();
  }

  private void findQuickSearchPattern() {
    // For any other row the old range is left in place, but paint ignores it because
    // paintSelection is false.
    if (paintSelection) {
      String text = getText();
      int startIdx = getStartIndex(quickSearchIndex, text);
      QuickSearchMatcher.search(text, quickSearchData, quickSearchRange, startIdx);
    }
  }

  private void initPaintSelection(JList list, int index) {
    paintSelection = !(quickSearchData == null || list == null || index != quickSearchIndex);
  }


}
