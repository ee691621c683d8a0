package com.welneria.internal.gui.quicksearch;

/**
 * Something a quick search can be started on from an action.
 */
public interface QuickSearchStarter {
    void startQuickSearchFromAction();
}
