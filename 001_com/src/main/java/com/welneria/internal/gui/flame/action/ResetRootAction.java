/*
 * Toolbar action that calls the controller's resetRoot when fired. It starts hidden, and its
 * enabled state always follows its button visibility.
 */
package com.welneria.internal.gui.flame.action;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.ToolBarAction;
import com.welneria.internal.gui.flame.FlameController;

import java.awt.event.ActionEvent;

public class ResetRootAction extends ToolBarAction {
	private FlameController<?> controller;

	public ResetRootAction(FlameController<?> controller) {
		this.controller = controller;
		setLocalizedName(Messages2.getString("reset.root.action"));
		Icons.RESET_ROOT.applyTo(this);
		putValue(SHORT_DESCRIPTION, Messages2.getString("reset.flame.graph.root.description"));
		setToolBarText(Messages2.getString("reset.root.toolbar"));
		setButtonVisible(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		controller.resetRoot();
	}

	/**
	 * Enabling tracks visibility, so the action works only while its button is shown; the
	 * constructor leaves it hidden and disabled.
	 */
	@Override
	public void setButtonVisible(boolean buttonVisible) {
		super.setButtonVisible(buttonVisible);
		setEnabled(buttonVisible);
	}
}
