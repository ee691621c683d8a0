/*
 * Tree table selection model that ignores added intervals while the table reports that selection
 * is blocked, and otherwise defers to its base class.
 */
package com.welneria.internal.gui.columns;

import com.welneria.internal.gui.v.TreeTableSelectionModel;

public class GuardedSingleLevelSelectionModel
		extends TreeTableSelectionModel {

	private ConfigurableTable table;

	public GuardedSingleLevelSelectionModel(ConfigurableTable table) {
		super(table);
		this.table = table;
	}

	@Override
	public void addSelectionInterval(int index0, int index1) {
		if (table.shouldBlockSelection()) return;
		super.addSelectionInterval(index0, index1);
	}
}
