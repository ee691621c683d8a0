/*
 * Represents a row's place in a tree as the chain of rows from just below the root down to that
 * row. RowPath.of builds the chain by climbing parents, and equality compares the rows element by
 * element, in order. getParentPath drops the last row, so callers can check whether two rows share
 * a parent.
 */
package com.welneria.internal.gui.v;

import com.jidesoft.grid.ExpandableRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RowPath {
	public static RowPath of(ExpandableRow row) {
		List<ExpandableRow> path = new ArrayList<>();
		// The loop stops at a row with no parent, so the root is never added. For root R > A > B,
		// starting at B adds B, then A.
		while (row != null && row.getParent() != null) {
			path.add(row);
			row = (ExpandableRow) row.getParent();
		}
		
		// Reversing puts the topmost row first, giving [A, B] in that example.
		Collections.reverse(path);
		
		return new RowPath(path.toArray(new ExpandableRow[0]));
	}
	
	private ExpandableRow[] rows;

	public RowPath(ExpandableRow[] rows) {
		this.rows = rows;
	}

	public ExpandableRow[] getRows() {
		return rows;
	}
	
	public ExpandableRow getLastRow() {
		return rows.length == 0 ? null : rows[rows.length - 1];
	}
	
	public int getDepth() {
		return rows.length;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		RowPath rowPath = (RowPath) o;
		return Arrays.equals(rows, rowPath.rows);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(rows);
	}
	
	public RowPath getParentPath() {
		// A one-row path sits directly under the root, and its parent is returned as null, not as
		// an empty path.
		if (rows.length == 1) {
			return null;
		}
		
		ExpandableRow[] parentRows = new ExpandableRow[rows.length - 1];
		System.arraycopy(rows, 0, parentRows, 0, rows.length - 1);
		return new RowPath(parentRows);
	}
}
