/*
 * Base undo/redo history that wraps a ScopedUndoManager and owns matching UndoAction and
 * RedoAction objects. After each change, it refreshes their enabled state through
 * BorderUtils.scheduleOnEdt. The performing flag is set while the manager replays an edit, so
 * postEdit and addEdit drop edits posted by that replay. Subclasses supply the item class and
 * tooltips, and may override capacity, prepare and isCombiningEnabled.
 */
package com.welneria.internal.gui.undo;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.w.EditScope;
import com.welneria.internal.gui.w.ScopedUndoManager;
import com.welneria.internal.gui.undo.action.RedoAction;
import com.welneria.internal.gui.undo.action.UndoAction;

import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class UndoHistory<I extends UndoableItem> implements UndoRedoActions {
	/**
	 * Created in a field initializer, so capacity() runs during UndoHistory construction, before
	 * any subclass field is set; overrides must not read subclass state.
	 */
	private ScopedUndoManager<I> manager = new ScopedUndoManager<I>(capacity()) {
		@Override
		protected Class<I> getEditClass() {
			return itemClass();
		}

		@Override
		protected void notifyEdit(@NotNull I edit, EditScope scope) {
			edit.saved(scope);
		}

		// the to-edit operations run the base operation with postEdit suppressed meanwhile
		@Override
		public void redoToEdit(I edit) {
			performing = true;
			try {
				super.redoToEdit(edit);
			} finally {
				performing = false;
			}
		}

		@Override
		public void undoToEdit(I edit) {
			performing = true;
			try {
				super.undoToEdit(edit);
			} finally {
				performing = false;
			}
		}

		public void undoTo(AbstractUndoableEdit edit) {
			undoToEdit((I) edit);
		}

		public void redoTo(AbstractUndoableEdit edit) {
			redoToEdit((I) edit);
		}
	};

	/**
	 * Both actions call isCombiningEnabled() in their constructors, again before subclass fields
	 * exist, to choose undo/redo or backward/forward labels, icons and shortcuts.
	 */
	private UndoAction<I> undoAction = new UndoAction<>(this);
	private RedoAction<I> redoAction = new RedoAction<>(this);
	private boolean performing;

	protected UndoHistory() {
	}

	protected int capacity() {
		// Default limit passed to the ScopedUndoManager constructor.
		return 25;
	}

	@NotNull
	protected abstract Class<I> itemClass();

	public abstract @Nls @NotNull String undoTooltip();

	public abstract @Nls @NotNull String redoTooltip();

	public UndoAction<I> getUndoAction() {
		return undoAction;
	}

	public RedoAction<I> getRedoAction() {
		return redoAction;
	}

	public boolean hasEdits() {
		return manager.canUndo() || manager.canRedo();
	}

	public List<I> getUndoEdits() {
		return manager.getUndoneEdits();
	}

	public List<I> getRedoEdits() {
		return manager.getRedoableEdits();
	}

	public boolean isCombiningEnabled() {
		return false;
	}

	public void clear() {
		manager.discardAllEdits();
		updateEnabled();
	}

	@Override
	public void undo() {
		// Does nothing when nothing can be undone; performUndo itself has no such check.
		if (canUndo()) {
			performUndo();
		}
	}

	@Override
	public void redo() {
		if (canRedo()) {
			performRedo();
		}
	}

	public void performUndo() {
		// prepare runs before the flag is set. A CannotUndoException is swallowed, and the enabled
		// state is refreshed either way.
		prepare();
		try {
			performing = true;
			manager.undo();
		} catch (CannotUndoException e1) {
			// ignore
		} finally {
			performing = false;
		}
		updateEnabled();
	}

	public void performRedo() {
		prepare();
		try {
			performing = true;
			manager.redo();
		} catch (CannotRedoException e1) {
			// ignore
		} finally {
			performing = false;
		}
		updateEnabled();
	}

	protected void prepare() {
	}

	public void postEdit(I edit) {
		if (!performing) {
			UndoableItem last = getUndoItem();
			// When the last undoable item says it combines with the new edit, that last item is
			// undone and then discarded, and the new edit is not added, so the pair leaves no
			// entry.
			if (last != null && last.isCombineAndDiscard(edit)) {
				performUndo();
				manager.discardLastEdit();
			} else {
				manager.addEdit(edit);
			}
			updateEnabled();
		}
	}

	public boolean canUndo() {
		return manager.canUndo();
	}

	public boolean canRedo() {
		return manager.canRedo();
	}

	public void addEmptyEdit() {
		if (manager.canRedo()) {
			// A plain AbstractUndoableEdit placeholder, not an instance of the item class, so
			// getUndoItem returns null while it is on top.
			manager.addEdit(new AbstractUndoableEdit());
			updateEnabled();
		}
	}

	public void updateEnabled() {
		// Both actions are updated in one scheduled task, which reads the manager state at the
		// time it runs.
		BorderUtils.scheduleOnEdt(() -> {
			undoAction.setEnabled(manager.canUndo());
			redoAction.setEnabled(manager.canRedo());
		});
	}

	public void disableButtons() {
		BorderUtils.scheduleOnEdt(() -> {
			undoAction.setEnabled(false);
			redoAction.setEnabled(false);
		});
	}

	public I getUndoItem() {
		if (canUndo()) {
			UndoableEdit edit = getEditToUndo();
			// Returns null for edits of another class, such as the placeholder from addEmptyEdit.
			if (itemClass().isAssignableFrom(edit.getClass())) {
				return itemClass().cast(edit);
			}
		}
		return null;
	}

	public I getRedoItem() {
		if (canRedo()) {
			UndoableEdit edit = getEditToRedo();
			if (itemClass().isAssignableFrom(edit.getClass())) {
				return itemClass().cast(edit);
			}
		}
		return null;
	}

	protected UndoableEdit getEditToUndo() {
		return manager.editToBeUndone();
	}

	protected UndoableEdit getEditToRedo() {
		return manager.editToBeRedone();
	}

	public void resetHistory() {
		manager.notifyAllEdits();
	}

	public void addEdit(I edit) {
		// Edits recorded while an undo or redo runs are the replay itself and are not kept.
		if (!performing) {
			manager.addEdit(edit);
		}
		updateEnabled();
	}

	public void insertEdit(I edit) {
		manager.redoToEdit(edit);
		updateEnabled();
	}
}
