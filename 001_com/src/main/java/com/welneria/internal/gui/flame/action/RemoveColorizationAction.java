/*
 * Toolbar action that, when an entry is selected, passes it to the controller's
 * removeColorization; the constructor sets its label, remove icon and tooltip from message keys.
 */
package com.welneria.internal.gui.flame.action;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.flame.FlameController;
import com.welneria.internal.gui.flame.FlameNode;

import org.jetbrains.annotations.NotNull;

public class RemoveColorizationAction<F extends FlameNode> extends NodeAction<F> {
	public RemoveColorizationAction(FlameController<F> controller) {
		super(controller);
		setLocalizedName(Messages2.getString("remove.colorization.action"));
		putValue(SMALL_ICON, Icons.REMOVE);
		putValue(SHORT_DESCRIPTION, Messages2.getString("remove.colorization.description"));
	}

	@Override
	protected void performAction(@NotNull FlameController.Entry2<F> selected) {
		getController().removeColorization(selected);
	}
}
