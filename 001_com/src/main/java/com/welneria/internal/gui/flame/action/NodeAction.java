/*
 * Keeps a controller and the entry most recently set. Because actionPerformed is final, subclasses
 * only supply performAction, which is reached with a non-null entry.
 */
package com.welneria.internal.gui.flame.action;

import com.welneria.internal.gui.ToolBarAction;
import com.welneria.internal.gui.flame.FlameController;
import com.welneria.internal.gui.flame.FlameNode;

import java.awt.event.ActionEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for actions on one entry, set through setSelectedEntry. With no selection, the action does
 * nothing.
 */
public abstract class NodeAction<F extends FlameNode> extends ToolBarAction {
	
	private FlameController<F> controller;
	/**
	 * Keeps whatever was set last until setSelectedEntry is called again, so a stale entry is
	 * acted on unless callers update it when the selection changes.
	 */
	private FlameController.Entry2<F> selected;

	public NodeAction(FlameController<F> controller) {
		this.controller = controller;
	}

	protected abstract void performAction(@NotNull FlameController.Entry2<F> selected);

	public void setSelectedEntry(FlameController.Entry2<F> selected) {
		this.selected = selected;
	}

	@Nullable
	protected FlameController.Entry2<F> getSelected() {
		return selected;
	}

	protected FlameController<F> getController() {
		return controller;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		FlameController.Entry2 selected = getSelected();
		if (selected != null) {
			performAction(selected);
		}
	}
}
