/*
 * Describes one table column: its header label, value class, renderer and editor classes, editor
 * context, width limits, cell style, description and sortable and editable flags. The setters
 * return the same instance, so a spec can be built in one chained expression. applyColumnSpecs
 * copies a set of specs onto a live JTable, matching spec i to column i of its column model. When
 * no spec is sortable, it turns sorting off for the whole table. Renderers and editors are made
 * from their classes through a pluggable InstanceCreator.
 */
package com.welneria.internal.gui.columns;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.TableUtils;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.EditorContext;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.Nls;

public class ColumnSpec {
	
	/**
	 * Header text, returned as the column name unless the panel overrides it; empty by default
	 * rather than null.
	 */
	private String label= "";
	/**
	 * Reported as the column class, and used as a row's cell class when the row does not override
	 * it; Object by default.
	 */
	private Class valueClass = Object.class;
	/**
	 * Renderer and editor classes stay null unless set; a null class yields a null renderer or
	 * editor on the column, and JTable then picks its default by column class.
	 */
	private Class<? extends TableCellRenderer> rendererClass = null;
	private Class<? extends TableCellEditor> editorClass = null;
	private EditorContext editorContext;
	private boolean sortable = false;
	/**
	 * Width defaults: 100 preferred, no upper limit, no lower limit beyond the one passed to
	 * applyColumnSpecs.
	 */
	private int preferredWidth = 100;
	private int maxWidth = Integer.MAX_VALUE;
	private int minWidth = 0;
	private CellStyle cellStyle;
	private boolean editable = false;
	/**
	 * Column description returned by the table model for this column.
	 */
	private @Localizable String description;
	
	public String getLabel() {
		return label;
	}
	
	public ColumnSpec setLabel(@Nls String label) {
		this.label = label;
		return this;
	}
	
	public Class getValueClass() {
		return valueClass;
	}
	
	public ColumnSpec setValueClass(Class clazz) {
		this.valueClass = clazz;
		return this;
	}
	
	public Class<? extends TableCellRenderer> getRendererClass() {
		return rendererClass;
	}
	
	public ColumnSpec setRendererClass(Class<? extends TableCellRenderer> clazz) {
		this.rendererClass = clazz;
		return this;
	}
	
	public Class<? extends TableCellEditor> getEditorClass() {
		return editorClass;
	}
	
	public ColumnSpec setEditorClass(Class<? extends TableCellEditor> clazz) {
		this.editorClass = clazz;
		return this;
	}
	
	public boolean isSortable() {
		return sortable;
	}
	
	public ColumnSpec setSortable(boolean sortable) {
		this.sortable = sortable;
		return this;
	}
	
	public boolean isEditable() {
		return editable;
	}
	
	public ColumnSpec setEditable(boolean editable) {
		this.editable = editable;
		return this;
	}
	
	public int getPreferredWidth() {
		return preferredWidth;
	}
	
	public ColumnSpec setPreferredWidth(int width) {
		this.preferredWidth = width;
		return this;
	}
	
	/**
	 * Sets preferred and maximum to the same value, so the column starts at its widest and can
	 * only shrink.
	 */
	public ColumnSpec setPreferredAndMaxWidth(int width) {
		setPreferredWidth(width);
		setMaxWidth(width);
		return this;
	}
	
	public int getMaxWidth() {
		return maxWidth;
	}
	
	public ColumnSpec setMaxWidth(int width) {
		this.maxWidth = width;
		return this;
	}
	
	public int getMinWidth() {
		return minWidth;
	}
	
	public ColumnSpec setMinWidth(int width) {
		this.minWidth = width;
		return this;
	}
	
	/**
	 * Sets preferred, minimum and maximum together, which fixes the column at one width.
	 */
	public ColumnSpec setAllWidths(int width) {
		setPreferredWidth(width);
		setMinWidth(width);
		setMaxWidth(width);
		return this;
	}
	
	public EditorContext getEditorContext() {
		return editorContext;
	}
	
	public ColumnSpec setEditorContext(EditorContext context) {
		this.editorContext = context;
		return this;
	}

	public CellStyle getCellStyle() {
		return cellStyle;
	}

	public ColumnSpec setCellStyle(CellStyle cellStyle) {
		this.cellStyle = cellStyle;
		return this;
	}
	
	@Localizable
	public String getDescription() {
		return description;
	}
	
	public ColumnSpec setDescription(@Localizable String description) {
		this.description = description;
		return this;
	}
	
	
	/**
	 * Builds a renderer or editor from its class; callers can supply their own to control how
	 * instances are made.
	 */
	public static interface InstanceCreator {
		public <T> T createInstance(Class<T> clazz);
	}
	
	/**
	 * Same as the four-argument form, using the reflective default creator.
	 */
	public static void applyColumnSpecs(
			JTable table,
			ColumnSpecProvider[] columnSpecs,
			int preferredMinWidth) {
		applyColumnSpecs(table, columnSpecs, preferredMinWidth, defaultCreator);
	}
	
	public static void applyColumnSpecs(
			JTable table,
			ColumnSpecProvider[] columnSpecs,
			int preferredMinWidth,
			InstanceCreator instanceCreator) {
		
		// Ends true if at least one spec is sortable; it only selects whether sorting gets
		// disabled and sets nothing per column.
		boolean sortingChanged = false;
		
		TableColumnModel model = table.getColumnModel();
		// Spec i goes to model column i, so the column model must have at least as many columns as
		// the array has specs and must be in spec order.
		for ( int i = 0 ; i < columnSpecs.length ; ++ i ) {
			ColumnSpec spec = columnSpecs[i].getColumnSpec();
			TableColumn col = model.getColumn(i);
			
			sortingChanged |= spec.isSortable();
			// Each call makes a new renderer and editor instance per column, so columns never
			// share one.
			col.setCellRenderer(
					instanceCreator.createInstance(spec.getRendererClass()));
			col.setCellEditor(
					instanceCreator.createInstance(spec.getEditorClass()));
			
			col.setPreferredWidth(spec.getPreferredWidth());
			col.setMaxWidth(spec.getMaxWidth());
			// The caller's floor wins over a smaller spec minimum, for example a floor of 30 with
			// a spec minimum of 0 gives 30, while a spec minimum of 50 gives 50.
			col.setMinWidth(Math.max(
					preferredMinWidth, spec.getMinWidth()));
		}
		
		if (!sortingChanged) {
			TableUtils.disableSorting(table);
		}
	}
	
	/**
	 * Passes a null class straight through as null; otherwise it calls the public no-argument
	 * constructor and wraps any reflective failure in a RuntimeException.
	 */
	private static final InstanceCreator defaultCreator = new InstanceCreator() {
		@Override
		public <T> T createInstance(Class<T> clazz) {
			if (clazz == null) {
				return null;
			}
			
			try {
				return clazz.getConstructor().newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	};
}
