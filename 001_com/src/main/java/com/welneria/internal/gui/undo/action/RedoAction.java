/*
 * Redo toolbar action that lists redoable edits in the split-button menu in list order and calls
 * performRedo when fired. When combining is disabled, it is labelled and bound as forward
 * navigation instead.
 */
package com.welneria.internal.gui.undo.action;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.edit.RedoActionStyle;
import com.welneria.internal.gui.undo.UndoHistory;
import com.welneria.internal.gui.undo.UndoableItem;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class RedoAction<I extends UndoableItem> extends HistoryAction<I> {
	/**
	 * Forward shortcut: Right arrow with the shortcut mask plus Alt.
	 */
	private static final KeyStroke redoShortcut = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, GuiConstants.SHORTCUT_MASK | InputEvent.ALT_DOWN_MASK);

	public RedoAction(UndoHistory<I> history) {
		super(history);
		// isCombiningEnabled picks between the redo and forward names, icons, toolbar text and
		// accelerator.
		boolean isUndo = history.isCombiningEnabled();
		setLocalizedName(isUndo ? Messages2.getString("redo.action") : Messages2.getString("forward.action"));
		(isUndo ? RedoActionStyle.ICON : Icons.FORWARD)
				.applyTo(this);
		setToolBarText(isUndo ? Messages2.getString("redo.toolbar") : Messages2.getString("forward.toolbar"));
		putValue(ACCELERATOR_KEY, isUndo ? RedoActionStyle.ACCELERATOR : redoShortcut);
		// Starts disabled; UndoHistory.updateEnabled enables it once the manager can redo.
		setEnabled(false);
	}

	@Override
	protected String getTooltip() {
		return getHistory().redoTooltip();
	}

	@Override
	protected HistoryItemAction<I> createItem(I next) {
		return new RedoItem<>(next, getHistory());
	}

	@Override
	protected void populateMenu(JPopupMenu menu) {
		List<I> edits = getHistory().getRedoEdits();
		for (I edit : edits) {
			menu.add(createItem(edit));
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Calls performRedo directly, so there is no canRedo check here; performRedo swallows a
		// CannotRedoException.
		getHistory().performRedo();
	}
}
