/*
 * Keeps TreeTable selections among rows that share the anchor row's parent. Both interval methods
 * go through selectRange, which looks up each row's RowPath through the table and compares parent
 * paths. setSelectionInterval replaces the selection and skips rows with another parent.
 * addSelectionInterval clears the selection whenever it reaches such a row, then goes on
 * selecting.
 */
package com.welneria.internal.gui.v;

import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.TreeTable;

import javax.swing.DefaultListSelectionModel;

public class TreeTableSelectionModel extends DefaultListSelectionModel {
	private enum SelectionMode {
		CLEAR, SKIP
	}
	
	private TreeTable table;

	public TreeTableSelectionModel(TreeTable table) {
		this.table = table;
	}
	
	@Override
	public void setSelectionInterval(int index0, int index1) {
		int minI = Math.min(index0, index1);
		int maxI = Math.max(index0, index1);
		// If the requested interval already matches the current minimum and maximum, the selection
		// is left untouched.
		if (getMinSelectionIndex() != minI || getMaxSelectionIndex() != maxI) {
			clearSelection();
			// index0 is the anchor, so the first row sets the parent that the others must match.
			// The returned index becomes the lead; when it is -1, the lead is left unchanged.
			index1 = selectRange(index0, index1, index0, SelectionMode.SKIP);
			setAnchorSelectionIndex(index0);
			if (index1 != -1) {
				moveLeadSelectionIndex(index1);
			}
		}
	}

	@Override
	public void addSelectionInterval(int index0, int index1) {
		// This uses the existing anchor. With no anchor (-1), selectRange adds the whole interval
		// without checking parents.
		selectRange(index0, index1, getAnchorSelectionIndex(), SelectionMode.CLEAR);
	}
	
	/**
	 * Selects the rows from index0 to index1 with respect to the parent path of the anchor row.
	 * SKIP leaves out rows with another parent, CLEAR clears the selection before such a row.
	 *
	 * @return the last selected index, or -1 if none
	 */
	private int selectRange(int index0, int index1, int anchor, SelectionMode selectionMode) {
		if(index0 == -1 || index1 == -1) {
			return -1;
		} else if(anchor == -1) {
			super.addSelectionInterval(index0, index1);
			return index1;
		} else {
			// Every row the table returns must be an ExpandableRow, or this cast fails.
			RowPath parent = RowPath.of((ExpandableRow) this.table.getRowAt(anchor)).getParentPath();
			// When index1 is smaller, the loop counts down. For example, index0 5 and index1 2
			// visit rows 5, 4, 3 and 2.
			boolean down = index1 < index0;
			int lastSelected = -1;
			for(int i = index0; down? i >= index1 : i <= index1; i += down? -1 : 1) {
				RowPath path = RowPath.of((ExpandableRow) this.table.getRowAt(i));
				RowPath rp = path.getParentPath();
				switch(selectionMode) {
					case CLEAR:
						// A row with a different parent drops everything selected so far, and the
						// row itself is still selected.
						if (!samePath(rp, parent)) {
							clearSelection();
						}
						super.addSelectionInterval(i, i);
						lastSelected = i;
						break;
					case SKIP:
						if (samePath(rp, parent)) {
							super.addSelectionInterval(i, i);
							lastSelected = i;
						}
						break;
				}
			}
			
			return lastSelected;
		}
	}

	private boolean samePath(RowPath p1, RowPath p2) {
		if (p1 != null && p2 != null) {
			return p1.equals(p2);
		}
		else {
			// Null parent paths, meaning rows directly under the root, match only each other.
			return p1 == p2;
		}
	}
}
