/*
 * Supplies a column's spec plus an ordinal, which the table code uses as the column index.
 */
package com.welneria.internal.gui.columns;

public interface ColumnSpecProvider {
	
	public int ordinal();
	
	public ColumnSpec getColumnSpec();
}
