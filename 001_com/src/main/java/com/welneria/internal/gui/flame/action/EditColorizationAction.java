/*
 * Toolbar action that, when an entry is selected, passes it to the controller's editColorization;
 * the constructor sets its label, edit icon and tooltip from message keys.
 */
package com.welneria.internal.gui.flame.action;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.flame.FlameController;
import com.welneria.internal.gui.flame.FlameNode;

import org.jetbrains.annotations.NotNull;

public class EditColorizationAction<F extends FlameNode> extends NodeAction<F> {
	public EditColorizationAction(FlameController<F> controller) {
		super(controller);
		setLocalizedName(Messages2.getString("edit.colorization.action"));
		putValue(SMALL_ICON, Icons.EDIT);
		putValue(SHORT_DESCRIPTION, Messages2.getString("edit.colorization.selection.description"));
	}

	@Override
	protected void performAction(@NotNull FlameController.Entry2<F> selected) {
		getController().editColorization(selected);
	}
}
