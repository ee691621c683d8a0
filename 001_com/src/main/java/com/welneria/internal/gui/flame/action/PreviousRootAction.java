/*
 * Toolbar action that calls the controller's previousRoot when fired. It starts hidden, and its
 * enabled state always follows its button visibility.
 */
package com.welneria.internal.gui.flame.action;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.ToolBarAction;
import com.welneria.internal.gui.flame.FlameController;

import java.awt.event.ActionEvent;

public class PreviousRootAction extends ToolBarAction {
	private FlameController<?> controller;

	public PreviousRootAction(FlameController<?> controller) {
		this.controller = controller;
		setLocalizedName(Messages2.getString("previous.root.action"));
		Icons.PREVIOUS_ROOT.applyTo(this);
		putValue(SHORT_DESCRIPTION, Messages2.getString("previous.flame.graph.root.description"));
		setToolBarText(Messages2.getString("previous.root.toolbar"));
		setButtonVisible(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		controller.previousRoot();
	}

	/**
	 * Enables the action exactly when its button is shown, so a hidden button cannot fire. The
	 * constructor's call starts it hidden and disabled.
	 */
	@Override
	public void setButtonVisible(boolean buttonVisible) {
		super.setButtonVisible(buttonVisible);
		setEnabled(buttonVisible);
	}
}
