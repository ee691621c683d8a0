package com.welneria.internal.gui.quicksearch;

/**
 * The Find action of a list selector: starts a quick search on it.
 */
public class FindAction extends QuickSearchAction {
    public FindAction(QuickSearchStarter target) {
        super(target);
    }
}
