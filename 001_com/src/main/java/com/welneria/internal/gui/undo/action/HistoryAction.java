/*
 * Toolbar action bound to one UndoHistory. Each setEnabled call also refreshes the tooltip from
 * the subclass, and the split button's callback clears the popup menu and refills it through
 * populateMenu.
 */
package com.welneria.internal.gui.undo.action;

import com.welneria.internal.gui.ToolBarAction;
import com.welneria.internal.gui.undo.UndoHistory;
import com.welneria.internal.gui.undo.UndoableItem;
import com.jidesoft.swing.JideSplitButton;

import javax.swing.JPopupMenu;

public abstract class HistoryAction<I extends UndoableItem> extends ToolBarAction {
	private UndoHistory<I> history;

	public HistoryAction(UndoHistory<I> history) {
		this.history = history;
	}

	protected abstract String getTooltip();

	protected abstract HistoryItemAction<I> createItem(I next);

	protected abstract void populateMenu(JPopupMenu menu);

	protected UndoHistory<I> getHistory() {
		return history;
	}

	@Override
	public void setEnabled(boolean newValue) {
		// UndoHistory.updateEnabled calls this after every change, which keeps the tooltip
		// current.
		super.setEnabled(newValue);
		updateTooltip();
	}

	private void updateTooltip() {
		putValue(SHORT_DESCRIPTION, getTooltip());
	}

	public JideSplitButton createSplitButton(boolean asSplit) {
		return createSplitToolBarButton(asSplit, mnu -> {
			mnu.removeAll();
			populateMenu(mnu);
		});
	}
}
