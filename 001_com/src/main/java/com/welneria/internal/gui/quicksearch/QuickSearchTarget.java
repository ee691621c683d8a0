package com.welneria.internal.gui.quicksearch;

/**
 * A component that runs a quick search when the quick search action fires.
 */
public interface QuickSearchTarget extends QuickSearchStarter {
}
