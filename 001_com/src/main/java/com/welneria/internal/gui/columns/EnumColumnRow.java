/*
 * Base row for tables whose columns are enum constants that implement ColumnSpecProvider. Each
 * public final method taking an int column index finds the constant whose ordinal equals that
 * index and forwards it to a protected hook. The hooks are overridable and by default leave cells
 * read-only and give no tooltip, no row style, no editor context of its own and OK validation. The
 * cell class and, as a fallback, the editor context come from the constant's ColumnSpec.
 */
package com.welneria.internal.gui.columns;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.validation.ValidationResult;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class EnumColumnRow<T extends
										Enum<T> & ColumnSpecProvider>
									extends DefaultExpandableRow {
	
	public boolean isChildrenReorderingAllowed() {
		return true;
	}
	
	protected abstract Object getValueAt(T column);
	
	protected abstract Class<T> getColumnClass();
	
	public boolean isEditEnabled() {
		return true;
	}
	
	/**
	 * Ignores the value by default; rows with editable cells override this.
	 */
	protected void setValueAt(Object aValue, T column) {
		
	}
	
	public boolean isRemovable() {
		return true;
	}
	
	public boolean isMoveable() {
		return true;
	}
	
	protected boolean isCellEditable(T column) {
		return false;
	}
	
	public final boolean isCellEditable(int iCol) {
		return isCellEditable(getColumn(iCol));
	}
	
	@Override
	public final Object getValueAt(int iCol) {
		return getValueAt(getColumn(iCol));
	}
	
	public final void setValueAt(Object aValue, int iCol) {
		setValueAt(aValue, getColumn(iCol));
	}
	
	public final String getToolTipAt(int iCol) {
		return getToolTipAt(getColumn(iCol));
	}
	protected String getToolTipAt(T col) {
		return null;
	}
	
	/**
	 * Scans the enum constants for a matching ordinal, for example index 1 in a three-constant
	 * enum returns the second constant; an index with no constant throws a RuntimeException whose
	 * message is the index.
	 */
	protected T getColumn(int iCol) {
		Class<T> columnClass = getColumnClass();
		for ( T e : columnClass.getEnumConstants() ) {
			if (e.ordinal() == iCol) {
				return e;
			}
		}
		throw new RuntimeException(String.valueOf(iCol));
	}
	
	public final Class getCellClassAt(int iCol) {
		return getCellClassAt(getColumn(iCol));
	}
	protected Class getCellClassAt(T column) {
		return column.getColumnSpec().getValueClass();
	}
	
	public final ValidationResult validate(
			Object oldValue, Object newValue,
			int iCol, DataTablePanel configurationPanel) {
		return validate(oldValue, newValue,
				getColumn(iCol), configurationPanel);
	}
	
	protected ValidationResult validate(
			Object oldValue, Object newValue,
			T columnId, DataTablePanel configurationPanel) {
		return ValidationResult.OK;
	}
	
	/**
	 * The row's own context wins; when it is null the column spec's editor context is used, which
	 * may also be null.
	 */
	public final EditorContext getEditorContextAt(int iCol) {
		T columnId = getColumn(iCol);
		EditorContext context = getEditorContextAt(columnId);
		if (context == null) {
			context = columnId.getColumnSpec().getEditorContext();
		}
		return context;
	}
	protected EditorContext getEditorContextAt(T col) {
		return null;
	}
	
	public final CellStyle getCellStyleAt(int iCol) {
		return getCellStyleAt(getColumn(iCol));
	}
	protected CellStyle getCellStyleAt(T col) {
		return null;
	}
	
	/**
	 * A row shows as expandable only while it has children.
	 */
	public boolean isExpandable() {
		return hasChildren();
	}
	
	/**
	 * Failed result carrying the given message, built with the same arguments the name checks use.
	 */
	protected @NotNull ValidationResult validationError(@NotNull String message) {
		return new ValidationResult(0, false, 1, message);
	}
	
	public boolean isEquivalentForRefresh(EnumColumnRow otherValue) {
		// Relies on equals, which by default means the same instance.
		return Objects.equals(otherValue, this);
	}
}
