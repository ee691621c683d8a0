/*
 * Menu action for one history entry; it keeps the item and its history for subclasses.
 */
package com.welneria.internal.gui.undo.action;

import com.welneria.internal.gui.ToolBarAction;
import com.welneria.internal.gui.undo.UndoHistory;
import com.welneria.internal.gui.undo.UndoableItem;

public abstract class HistoryItemAction<I extends UndoableItem> extends ToolBarAction {
	private I item;
	private UndoHistory<I> history;

	public HistoryItemAction(I item, UndoHistory<I> history) {
		this.item = item;
		this.history = history;
		// The name is read only once, here; later changes to the presentation name are not shown.
		setLocalizedName(item.getPresentationName());
	}

	protected I getItem() {
		return item;
	}

	protected UndoHistory<I> getHistory() {
		return history;
	}
}
