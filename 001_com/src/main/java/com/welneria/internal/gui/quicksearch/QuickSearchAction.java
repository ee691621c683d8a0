package com.welneria.internal.gui.quicksearch;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.ToolBarAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * The "Find" action (Ctrl+F) that starts a quick search on its target. The three constants tell a
 * searchable what to do: test from the current item (NORMAL), or step to the next or previous
 * match.
 */
public class QuickSearchAction extends ToolBarAction {
    public static final QuickSearchAction QUICKSEARCH_NORMAL = new QuickSearchAction(null);
    public static final QuickSearchAction QUICKSEARCH_NEXT = new QuickSearchAction(null);
    public static final QuickSearchAction QUICKSEARCH_PREVIOUS = new QuickSearchAction(null);

    private final QuickSearchStarter target;

    public QuickSearchAction(QuickSearchStarter target) {
        putValue(NAME, "Find");
        this.target = target;
        putValue(SHORT_DESCRIPTION, "Start a quick search");
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, GuiConstants.SHORTCUT_MASK));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (target != null) {
            target.startQuickSearchFromAction();
        }
    }
}
