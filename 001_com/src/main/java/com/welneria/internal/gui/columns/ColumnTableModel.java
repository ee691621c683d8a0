/*
 * Swing table model for a tree table whose columns come from the panel's ColumnSpecProvider array,
 * one column per provider. Column name, class, description and editability are read from the
 * provider's spec, and per-column overrides from the panel win where present. Cell styles and
 * tooltips are taken from the rows, which must be EnumColumnRow instances, with the column's style
 * as fallback. Cell spans are handed to the panel, and rows can be moved one place within their
 * parent.
 */
package com.welneria.internal.gui.columns;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.headers.ColumnTextSource;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.SpanModel;
import com.jidesoft.grid.StyleModel;
import com.jidesoft.grid.TreeTableModel;

public class ColumnTableModel extends TreeTableModel<Row> implements ColumnTextSource, SpanModel, StyleModel {
	
	private DataTablePanel config;
	private ColumnSpecProvider[] columnSpecs;
	
	protected ColumnTableModel(DataTablePanel config) {
		this.config = config;
		
		// Taken once here, so the column count and order stay fixed for the life of the model.
		this.columnSpecs = config.getColumnSpecsProviders();
	}
	
	@Override
	public int getColumnCount() {
		return columnSpecs.length;
	}
	
	@Override
	public String getColumnName(int iCol) {
		String overriddenName = config.getOverriddenColumnName(iCol);
		if (overriddenName != null) return overriddenName;
		
		return getColumnSpecAt(iCol).getLabel();
	}
	
	@Override
	public EditorContext getEditorContextAt(int row, int column) {
		EditorContext context = config.getOverriddenEditorContextAt(column);
		if (context != null) return context;
		
		// Used only when the panel has no editor context for this column.
		return super.getEditorContextAt(row, column);
	}
	
	@Override
	public Class<?> getColumnClass(int iCol) {
		return getColumnSpecAt(iCol).getValueClass();
	}
	
	protected ColumnSpec getColumnSpecAt(int colIdx) {
		return columnSpecs[colIdx].getColumnSpec();
	}
	
	public CellStyle getCellStyleAt(int iRow, int iCol) {
		CellStyle style = columnSpecs[iCol].getColumnSpec().getCellStyle();
		// Every row in this model must be an EnumColumnRow, or this cast throws.
		EnumColumnRow row = (EnumColumnRow)getRowAt(iRow);
		if ( row != null ) {
			// the row's style wins, the column's style is the fallback
			CellStyle rowStyle = row.getCellStyleAt(iCol);
			if ( rowStyle != null ) {
				style = rowStyle;
			}
		}
		
		return style;
	}
	
	@Override
	public boolean isCellEditable(int iRow, int iCol) {
		ColumnSpec spec = columnSpecs[iCol].getColumnSpec();
		// The cell needs editing turned on for the whole panel or for this column, and beyond that
		// either a sortable column or the base model's approval.
		return (config.isEditable() || spec.isEditable()) &&
		       (spec.isSortable() || super.isCellEditable(iRow, iCol));
	}
	
	public boolean isCellStyleOn() {
		// Always on, so the table asks getCellStyleAt for every cell.
		return true;
	}
	
	@Override
	public @Localizable String getColumnDescription(int colIndex) {
		return columnSpecs[colIndex].getColumnSpec().getDescription();
	}
	
	public CellSpan getCellSpanAt(int row, int col) {
		// Spans come entirely from the panel.
		return config.getCellSpanAt(row, col);
	}
	
	public boolean isCellSpanOn() {
		return config.isCellSpanOn();
	}

	/** Moves the row one place up among its siblings; the first row stays. */
	public void moveUpRow(Row row) {
		moveRow(row, -1);
	}

	/** Moves the row one place down among its siblings; the last row stays. */
	public void moveDownRow(Row row) {
		moveRow(row, 1);
	}

	/**
	 * Removes the row and adds it back at its old index plus delta; top-level rows without a
	 * parent do not move. Children [A, B, C] with C moved up: index 2 - 1 = 1, removal leaves [A,
	 * B], insertion at 1 gives [A, C, B].
	 */
	private void moveRow(Row row, int delta) {
		com.jidesoft.grid.Expandable parent = row.getParent();
		if (parent == null) {
			return;
		}
		int index = parent.getChildren().indexOf(row) + delta;
		// Stops moves past either end, for example moving the first child up gives -1.
		if (index < 0 || index >= parent.getChildrenCount()) {
			return;
		}
		removeRow(row);
		addRow(parent, index, row);
		// Refreshes so the table shows the new order.
		refresh();
	}
}
