/*
 * Toolbar action that, when an entry is selected, hands it to the controller's setAsRoot; the
 * constructor sets its label, icon and tooltip from message keys.
 */
package com.welneria.internal.gui.flame.action;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.flame.FlameController;
import com.welneria.internal.gui.flame.FlameNode;

import org.jetbrains.annotations.NotNull;

public class SetAsRootAction<F extends FlameNode> extends NodeAction<F> {
	public SetAsRootAction(FlameController<F> controller) {
		super(controller);
		setLocalizedName(Messages2.getString("set.as.root.action"));
		Icons.SET_ROOT.applyTo(this);
		putValue(SHORT_DESCRIPTION, Messages2.getString("set.as.flame.graph.root.description"));
	}

	@Override
	protected void performAction(@NotNull FlameController.Entry2<F> selected) {
		getController().setAsRoot(selected);
	}
}
