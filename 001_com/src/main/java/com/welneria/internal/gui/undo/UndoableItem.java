/*
 * Undo item whose defaults never combine with a following edit and ignore the saved notice.
 */
package com.welneria.internal.gui.undo;

import com.welneria.internal.gui.w.EditScope;

import javax.swing.undo.AbstractUndoableEdit;

public class UndoableItem extends AbstractUndoableEdit {
	public <I extends UndoableItem> boolean isCombineAndDiscard(I subsequent) {
		return false;
	}

	public void saved(EditScope scope) {
	}
}
