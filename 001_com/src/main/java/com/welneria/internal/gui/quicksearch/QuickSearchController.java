/*
 * Turns typed keys into quick-search calls on one QuickSearchable. keyTyped grows the query and
 * asks the target for a match, and keyPressed handles navigation and ending while a search is
 * active. A focus listener ends the search when the component loses focus. The query text and the
 * active flag are the shared state. The caller must add getKeyListener to the component, as
 * ExtendedTree does.
 */
package com.welneria.internal.gui.quicksearch;

import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Runs a quick search on a searchable component from the keys typed on it: letters extend the
 * query, Backspace shortens it, Down and Up step to the next and previous match, Enter selects the
 * highlighted item where supported, and Escape or a focus change end the search. Matching ignores
 * case and allows camel humps.
 */
public class QuickSearchController {
    private final QuickSearchable target;
    private final StringBuilder text = new StringBuilder();
    private boolean active;

    private final KeyListener keyListener = new KeyAdapter() {
        @Override
        public void keyTyped(KeyEvent e) {
            char c = e.getKeyChar();
            // Control characters and keys typed with Ctrl, Alt or Meta are left to other handlers.
            if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c) || (e.getModifiersEx() & (KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK | KeyEvent.META_DOWN_MASK)) != 0) {
                return;
            }
            // A space does not start a search, but once a search runs a space becomes part of the
            // query.
            if (!active && c == ' ') {
                return;
            }
            active = true;
            text.append(c);
            // When the longer query has no match, the character is removed again and a beep
            // sounds, so the query stays at its last matching text.
            if (!target.processQuickSearch(getSearchQuery(), QuickSearchAction.QUICKSEARCH_NORMAL)) {
                text.setLength(text.length() - 1);
                Toolkit.getDefaultToolkit().beep();
            }
            e.consume();
        }

        @Override
        public void keyPressed(KeyEvent e) {
            // While inactive, no key here is consumed.
            if (!active) {
                return;
            }
            switch (e.getKeyCode()) {
                case KeyEvent.VK_ESCAPE -> end();
                case KeyEvent.VK_BACK_SPACE -> {
                    if (text.length() > 0) {
                        text.setLength(text.length() - 1);
                    }
                    // An emptied query makes the target re-anchor on its current selection instead
                    // of searching for empty text.
                    if (text.length() == 0) {
                        target.refreshQuickSearch();
                    } else {
                        target.processQuickSearch(getSearchQuery(), QuickSearchAction.QUICKSEARCH_NORMAL);
                    }
                }
                case KeyEvent.VK_DOWN -> target.processQuickSearch(getSearchQuery(), QuickSearchAction.QUICKSEARCH_NEXT);
                case KeyEvent.VK_UP -> target.processQuickSearch(getSearchQuery(), QuickSearchAction.QUICKSEARCH_PREVIOUS);
                case KeyEvent.VK_ENTER -> {
                    if (target.isSelectHighlightedSupported()) {
                        target.selectHighlighted();
                    }
                    end();
                }
                // Other keys return before consume, so the component still handles them.
                default -> {
                    return;
                }
            }
            e.consume();
        }
    };

    public QuickSearchController(QuickSearchable target) {
        this.target = target;
        target.getQuickSearchComponent().addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (active) {
                    end();
                }
            }
        });
    }

    public KeyListener getKeyListener() {
        return keyListener;
    }

    public SearchQuery getSearchQuery() {
        // Case-insensitive, with camel humps.
        return new SearchQuery(text.toString(), false, true);
    }

    /** Starts an empty search, for example from the Find action. */
    public void startQuickSearch(QuickSearchable searchable) {
        // Works on the searchable passed in, while later keys and end still go to the
        // constructor's target.
        text.setLength(0);
        active = true;
        searchable.refreshQuickSearch();
        searchable.getQuickSearchComponent().requestFocusInWindow();
    }

    private void end() {
        active = false;
        text.setLength(0);
        target.endQuickSearch();
    }
}
