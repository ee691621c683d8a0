/*
 * Undo toolbar action that mirrors RedoAction. It fills the split-button menu with undo edits and
 * calls performUndo when fired. When combining is disabled, it is labelled and bound as backward
 * navigation.
 */
package com.welneria.internal.gui.undo.action;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.edit.UndoActionStyle;
import com.welneria.internal.gui.undo.UndoHistory;
import com.welneria.internal.gui.undo.UndoableItem;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class UndoAction<I extends UndoableItem> extends HistoryAction<I> {
	/**
	 * Backward shortcut: Left arrow with the shortcut mask plus Alt.
	 */
	private static final KeyStroke BACKWARD_SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, GuiConstants.SHORTCUT_MASK | InputEvent.ALT_DOWN_MASK);

	public UndoAction(UndoHistory<I> history) {
		super(history);
		boolean isUndo = history.isCombiningEnabled();
		setLocalizedName(isUndo ? Messages2.getString("undo.action") : Messages2.getString("backward.action"));
		(isUndo ? UndoActionStyle.ICON : Icons.BACKWARD)
				.applyTo(this);
		setToolBarText(isUndo ? Messages2.getString("undo.toolbar") : Messages2.getString("backward.toolbar"));
		putValue(ACCELERATOR_KEY, isUndo ? UndoActionStyle.ACCELERATOR : BACKWARD_SHORTCUT);
		setEnabled(false);
	}

	@Override
	protected String getTooltip() {
		return getHistory().undoTooltip();
	}

	@Override
	protected HistoryItemAction<I> createItem(I next) {
		return new UndoItem<>(next, getHistory());
	}

	@Override
	protected void populateMenu(JPopupMenu menu) {
		List edits = getHistory().getUndoEdits();
		// Walks from the end of the list back to the start, so the list's last element is the
		// first menu entry; for a list of A, B, C the menu reads C, B, A.
		for (ListIterator iter = edits.listIterator(edits.size()); iter.hasPrevious();) {
			UndoableItem edit = (UndoableItem) iter.previous();
			menu.add(createItem((I) edit));
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Calls performUndo directly, skipping the canUndo check in undo().
		getHistory().performUndo();
	}
}
