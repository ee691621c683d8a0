/*
 * Gives ActionBase subclasses a shared controller and a nullable selected entry, set through
 * setSelected. Unlike NodeAction, it declares no action method, so what to do with the entry is
 * left to subclasses.
 */
package com.welneria.internal.gui.flame.action;

import com.welneria.internal.gui.ActionBase;
import com.welneria.internal.gui.flame.FlameController;
import com.welneria.internal.gui.flame.FlameNode;

import org.jetbrains.annotations.Nullable;

public abstract class NodeMenuBase<F extends FlameNode> extends ActionBase {

	private FlameController<F> controller;
	private FlameController.Entry2<F> selected;

	public NodeMenuBase(FlameController<F> controller) {
		this.controller = controller;
	}

	public void setSelected(FlameController.Entry2<F> selected) {
		this.selected = selected;
	}

	@Nullable
	protected FlameController.Entry2<F> getSelected() {
		return selected;
	}

	protected FlameController<F> getController() {
		return controller;
	}
}
