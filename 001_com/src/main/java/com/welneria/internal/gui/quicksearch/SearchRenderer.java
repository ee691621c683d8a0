/*
 * Renders cells as a StyledLabel and paints a background over the part of the text a quick search
 * matches. For table cells the query comes from the SearchContext set by configure. For list cells
 * it comes from setQuickSearchData and applies only to the row at that stored index. Each render
 * clears earlier style ranges first, since the same label draws every cell.
 */
package com.welneria.internal.gui.quicksearch;

import com.jidesoft.grid.Row;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;
import com.welneria.internal.gui.IconColor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A styled label that renders table and list cells and highlights the match of a quick search:
 * the query of its search context, or the one given for a list row.
 */
public class SearchRenderer extends StyledLabel implements TableCellRenderer, QuickSearchRenderer {
    private SearchContext context;
    private Row row;
    private SearchQuery listQuery;
    private int listQueryIndex = -1;
    /**
     * When false, getPreferredSize keeps the width but uses the height of one text line.
     */
    private boolean variableHeight = true;

    public SearchRenderer() {
        setOpaque(true);
    }

    /** Renders for the given context and row from now on. */
    public void configure(SearchContext context, Row row) {
        this.context = context;
        this.row = row;
    }

    public Row getRow() {
        return row;
    }

    public void reset() {
        clearStyleRanges();
        setIcon(null);
        setText("");
    }

    public void setVariableHeight(boolean variableHeight) {
        this.variableHeight = variableHeight;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (!variableHeight) {
            // Example: a font line height of 16 with top and bottom insets of 1 gives 18.
            size.height = getFontMetrics(getFont()).getHeight() + getInsets().top + getInsets().bottom;
        }
        return size;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        clearStyleRanges();
        setText(value == null ? "" : value.toString());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        // With no context configured, nothing is highlighted.
        highlight(context == null ? null : context.getSearchQuery());
        return this;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        clearStyleRanges();
        setText(value == null ? "" : value.toString());
        // A null list leaves the colours from the previous render.
        if (list != null) {
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        }
        highlight(index == listQueryIndex ? listQuery : null);
        return this;
    }

    /** Marks the part of the text that the query matches. */
    protected void highlight(SearchQuery query) {
        // Skipped for an empty query. Otherwise the range the matcher reports gets the
        // quick-search background and plain font style.
        if (query != null && !query.getText().isEmpty() && getText() != null) {
            QuickSearchMatcher.Range range = QuickSearchMatcher.search(getText(), query, null);
            if (range.isMatched()) {
                addStyleRange(new StyleRange(range.getStart(), range.getLength(), Font.PLAIN, null, IconColor.QUICK_SEARCH_BACKGROUND, 0));
            }
        }
    }

    @Override
    public void setQuickSearchData(SearchQuery query, int index) {
        listQuery = query;
        // After clearQuickSearchData the query is null, so even a row index of -1 gets no
        // highlight.
        listQueryIndex = index;
    }

    @Override
    public void clearQuickSearchData() {
        listQuery = null;
        listQueryIndex = -1;
    }
}
