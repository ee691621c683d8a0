/*
 * A list that runs quick search on its rows. A QuickSearchController receives key events and calls
 * back processQuickSearch. That method walks the rows from the current highlight, asks the cell
 * renderer for each row's text and selects the first match. The matched row is handed to the
 * renderer so it paints the highlight, and endQuickSearch clears it.
 */
package com.welneria.internal.gui.quicksearch;

import java.util.Vector;

import javax.swing.ListModel;

public class QuickSearchList<E> extends SearchableList<E> implements QuickSearchTarget, QuickSearchable {

  private QuickSearchController quickSearchHandler;
  /**
   * Row of the current match, or -1 when there is none; endQuickSearch resets it.
   */
  private int highlightedIndex = -1;

  public QuickSearchList() {
    setUpQuickSearch();
  }

  public QuickSearchList(ListModel<E> dataModel) {
    super(dataModel);
    setUpQuickSearch();
  }

  public QuickSearchList(E[] listData) {
    super(listData);
    setUpQuickSearch();
  }

  public QuickSearchList(Vector<E> listData) {
    super(listData);
    setUpQuickSearch();
  }

  /**
   * getRenderer casts the cell renderer to QuickSearchRenderer, so any replacement renderer must
   * implement that interface.
   */
  private void setUpQuickSearch() {
    quickSearchHandler = new QuickSearchController(this);
    addKeyListener(quickSearchHandler.getKeyListener());
    setCellRenderer(new QuickSearchListCellRenderer());
  }

  @Override
  public void startQuickSearchFromAction() {
    quickSearchHandler.startQuickSearch(this);
  }

  @Override
  public void refreshQuickSearch() {
    setQuickSearchActive(true);
  }

  @Override
  public boolean processQuickSearch(SearchQuery query, QuickSearchAction action) {
    final int current = getSelectedIndex();
    // The first search step starts from the selected row, if there is one.
    if (highlightedIndex == -1 && current > -1)
      highlightedIndex = current;

    int start;
    if (highlightedIndex == -1)
      start = 0;
    else
      start = highlightedIndex;

    // NEXT and PREVIOUS step one row off the current match so it is not found again; with the
    // highlight at 4, PREVIOUS scans from 3 downward. A failed NORMAL search that started from a
    // highlight retries from row 0. NEXT and PREVIOUS return true even when no further row
    // matches, leaving the highlight where it was.
    if (action == QuickSearchAction.QUICKSEARCH_NEXT) {
      start++;
    } else if (action == QuickSearchAction.QUICKSEARCH_PREVIOUS) {
      start--;
    }
    // QUICKSEARCH_NORMAL, leave at idx

    return searchFrom(start, query, action) || (action == QuickSearchAction.QUICKSEARCH_NORMAL
      && highlightedIndex != -1 && searchFrom(0, query, action))
      || action != QuickSearchAction.QUICKSEARCH_NORMAL;
  }

  @Override
  public void endQuickSearch() {
    getRenderer().clearQuickSearchData();

    if (highlightedIndex != -1)
      repaint(getCellBounds(highlightedIndex, highlightedIndex));

    highlightedIndex = -1;
    setQuickSearchActive(false);
  }

  /**
   * Renders the row unselected and without focus only to read its text, so the renderer afterwards
   * holds that row's text.
   */
  protected String getItemText(int idx) {
    QuickSearchRenderer r = getRenderer();
    r.getListCellRendererComponent(this, getModel().getElementAt(idx), idx, false, false);
    return r.getText();
  }

  /**
   * Subclasses may return characters whose first occurrence cuts off the searchable text; null
   * keeps the whole text.
   */
  protected char[] getExcludedChars() {
    return null;
  }

  /**
   * Scans toward row 0 for PREVIOUS and toward the end otherwise, stopping at either bound. The
   * old index is kept so its cell can be repainted.
   */
  private boolean searchFrom(int idx, SearchQuery query, QuickSearchAction direction) {
    final int old = highlightedIndex;
    final int size = getModel().getSize();
    while (idx > -1 && idx < size) {
      String text = getItemText(idx);
      if (text != null && QuickSearchMatcher.matchesExcluding(text, getExcludedChars(), query)) {
        highlightedIndex = idx;
        updateSelection(old);
        return true;
      }

      if (direction == QuickSearchAction.QUICKSEARCH_PREVIOUS) {
        idx--;
      } else {
        idx++;
      }
    }
    return false;
  }

  /**
   * Gives the renderer the query and row, repaints the previous row to drop its highlight, then
   * scrolls the new row into view and selects it.
   */
  private void updateSelection(int old) {
    getRenderer().setQuickSearchData(quickSearchHandler.getSearchQuery(), highlightedIndex);
    if (old != -1) {
      repaint(getCellBounds(old, old));
    }

    scrollRectToVisible(getCellBounds(highlightedIndex, highlightedIndex));
    setSelectedIndex(highlightedIndex);
  }

  private QuickSearchRenderer getRenderer() {
    return (QuickSearchRenderer) getCellRenderer();
  }
}
