package com.welneria.internal.gui.quicksearch;

/**
 * Where a renderer is used: it supplies the running quick search, whose match is highlighted.
 */
public interface SearchContext {
    SearchQuery getSearchQuery();
}
