/*
 * Selection model that drops requests to add intervals while the table reports that selection is
 * blocked; other selection calls are inherited unchanged.
 */
package com.welneria.internal.gui.columns;

import javax.swing.DefaultListSelectionModel;

public class GuardedListSelectionModel extends DefaultListSelectionModel {

	private ConfigurableTable table;

	public GuardedListSelectionModel(ConfigurableTable table) {
		this.table = table;
	}

	@Override
	public void addSelectionInterval(int index0, int index1) {
		if (table.shouldBlockSelection()) return;
		super.addSelectionInterval(index0, index1);
	}
}
