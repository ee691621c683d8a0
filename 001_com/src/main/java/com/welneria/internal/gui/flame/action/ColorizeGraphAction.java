/*
 * Toolbar action with no selection of its own: each firing calls the controller's colorize. The
 * constructor sets its label, colorize icon, tooltip and toolbar text from message keys.
 */
package com.welneria.internal.gui.flame.action;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.ToolBarAction;
import com.welneria.internal.gui.flame.FlameController;

import java.awt.event.ActionEvent;

public class ColorizeGraphAction extends ToolBarAction {
	/**
	 * Held for the action's lifetime, and every firing calls colorize on it.
	 */
	private FlameController<?> controller;

	public ColorizeGraphAction(FlameController<?> controller) {
		this.controller = controller;
		setLocalizedName(Messages2.getString("colorize.graph.action"));
		Icons.COLORIZE.applyTo(this);
		putValue(SHORT_DESCRIPTION, Messages2.getString("colorize.flame.graph.action"));
		setToolBarText(Messages2.getString("colorize.toolbar"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		controller.colorize();
	}
}
