package com.welneria.internal.gui.quicksearch;

/**
 * A panel that hands the quick search action on to its searchable component.
 */
public interface QuickSearchSupport extends QuickSearchStarter {
}
