/*
 * Tree table with quick search whose selection, editing, rendering and mouse handling depend on a
 * DataTablePanel configuration. The constructor installs a selection model that can block added
 * selections, binds F2 to editing, and sets list-style or tree behaviour. Editors and renderers
 * come first from the panel's per-column choices, with the table's own as fallback. Edit start,
 * stop and removal, selection changes and double-clicks are all reported back to the panel, which
 * holds the validation and edit-flow logic. Tooltips that contain line breaks are shown as HTML
 * built from the row's text.
 */
package com.welneria.internal.gui.columns;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.TableUtils;
import com.welneria.internal.gui.quicksearch.SearchableTreeTable;
import com.jidesoft.grid.EditingNotStoppedException;
import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TextFieldCellEditor;
import com.jidesoft.grid.TreeExpandablePanel;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.grid.TreeTableCellRenderer;
import com.jidesoft.grid.TreeTableModel;
import com.jidesoft.utils.HtmlUtils;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class ConfigurableTable<R extends Row> extends SearchableTreeTable {

	/** The row shown at the view row index, typed as the table's row class. */
	@Override
	@SuppressWarnings("unchecked")
	public R getRowAt(int viewRow) {
		return (R) super.getRowAt(viewRow);
	}

	
	/**
	 * Set after the superclass constructor has run, so methods that run during that constructor
	 * see null here.
	 */
	private DataTablePanel config;
	
	public ConfigurableTable(final DataTablePanel config) {
		super(config.isQuickSearchEnabled());
		
		this.config = config;
		
		// Picks one of two selection models; both ignore added intervals while
		// shouldBlockSelection is true.
		if (config.isSingleLevelSelection()) {
			setSelectionModel(
					new GuardedSingleLevelSelectionModel(this));
		} else {
			setSelectionModel(new GuardedListSelectionModel(this));
		}
		
		// Standard Swing client property; false stops a typed key from starting an edit by itself.
		putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
		
		// Double-click handling is on only for list-style tables.
		setDoubleClickEnabled(config.isListStyleTable());
		
		// Any expand or collapse cancels an open edit through the panel.
		addTreeExpansionListener(new TreeExpansionListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				config.cancelCellEditing();
			}
			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
				config.cancelCellEditing();
			}
		});
		
		// A table that is not a tree gets no expandable column, and no root handles either.
		if (!config.isTreeTable()) {
			setExpandableColumn(-1);
		}
		setShowsRootHandles(config.isTreeTable());
		
		ActionMap actions = getActionMap();
		InputMap inputMap = getInputMap();
		
		if (config.isListStyleTable()) {
			TableUtils.configureListStyle(this);
			setSelectRowWhenToggling(true);
		}
		
		// F2 edits the cell at the selected row and column by going through editCellAt.
		final String key = "editCell";
		actions.put(key, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editCellAt(getSelectedRow(), getSelectedColumn());
			}
		});
		inputMap.put(
				KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), key);
		
		// The editor component gets focus whenever an edit starts.
		this.setAlwaysRequestFocusForEditor(true);
	}
	
	@Override
	public JToolTip createToolTip() {
		// Tooltip takes the table's background, a line border in the table's foreground colour and
		// 4 pixels of margin on the left and right.
		JToolTip tooltip = super.createToolTip();
		tooltip.setBackground(getBackground());
		
		Border borderLineColor = BorderFactory.createLineBorder(getForeground());
		Border marginBorder = BorderUtils.createEmptyBorder(0, 4, 0, 4);
		tooltip.setBorder(BorderFactory.createCompoundBorder(
				borderLineColor, marginBorder));
		return tooltip;
	}
	
	@Override
	public String getToolTipText(MouseEvent event) {
		Point point = event.getPoint();
		int iRow = rowAtPoint(point);
		int iCol = columnAtPoint(point);
		// Only a hit on a real cell reaches the row; every row must be an EnumColumnRow for this
		// cast.
		if (iRow != -1 && iCol != -1) {
			EnumColumnRow row = (EnumColumnRow) getRowAt(iRow);
			String toolTip = row.getToolTipAt(iCol);
			if (toolTip != null) {
				// Only a multi-line tooltip is wrapped in HTML so its line breaks show;
				// single-line or null text falls through to the default tooltip.
				if (toolTip.contains("\n")) {
					return "<html>" + HtmlUtils.formatHtmlSubString(toolTip) + "</html>";
				}
			}
		}
		
		return super.getToolTipText(event);
	}
	
	@Override
	protected SearchableTreeTable.CellRendererInfo[] getQuickSearchCellRendererInfos() {
		return config.getQuickSearchCellRendererInfos();
	}
	
	/**
	 * Renders tree cells with the panel that indents by level and leaves room for root handles.
	 */
	protected TableCellRenderer createCellRenderer() {
		return new TreeTableCellRenderer() {
			protected TreeExpandablePanel createTreeExpandablePanel(TreeTable treeTable) {
				return new IndentedTreeExpandablePanel(ConfigurableTable.this);
			}
		};
	}
	
	@Override
	public void changeSelection(
			int rowIndex, int columnIndex, boolean toggle, boolean extend) {
		// In a restricted list-style table, a suppressed change is dropped without notifying the
		// panel, and any other change has its extend flag cleared, so a shift-click cannot grow
		// the range.
		if (config.isListStyleTable() && isSelectionRestricted()) {
			if (isSelectionChangeSuppressed() || isSelectionAdditionSuppressed()) {
				return;
			}

			extend = false;
		}
		
		// Tells the panel before the selection actually moves.
		config.selectionWillChange();
		super.changeSelection(rowIndex, columnIndex, toggle, extend);
	}
	
	public DataTablePanel getConfig() {
		return config;
	}
	
	@Override
	public void setCellEditor(TableCellEditor anEditor) {
		// Read before the superclass call so afterEdit learns which row was being edited when the
		// editor is cleared; -1 when an editor is being set.
		int editingRow = -1;
		if (anEditor == null) {
			editingRow = getEditingRow();
		}
		super.setCellEditor(anEditor);
		// Runs only when an editor is cleared, and is skipped if config is still null because this
		// ran during construction.
		if (anEditor == null && config != null) {
			config.afterEdit(editingRow);
		}
	}
	
	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		// A panel editor for the column takes priority over the table's per-row or per-class
		// editor.
		TableCellEditor editor = config.getCellEditor(column);
		if (editor == null) {
			editor = super.getCellEditor(row, column);
		}
		
		// Changes the editor instance itself, so the two-click setting stays on it for later edits
		// too.
		if (editor instanceof TextFieldCellEditor) {
			if (config.isTextFieldEditorsNeedDoubleClick()) {
				((TextFieldCellEditor)editor).setClickCountToStart(2);
			}
		}
		
		return editor;
	}
	
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		TableCellRenderer renderer = config.getCellRenderer(column);
		if (renderer != null) {
			return renderer;
		}
		
		return super.getCellRenderer(row, column);
	}
	
	@Override
	public void editingStopped(ChangeEvent e) {
		// If editing cannot stop, the exception is swallowed and checkNextEdit is skipped.
		try {
			super.editingStopped(e);
			config.checkNextEdit();
		} catch (EditingNotStoppedException ex) {
		}
	}
	
	@Override
	public void removeEditor() {
		super.removeEditor();
		// Each editor removal, committed or cancelled, lets the panel check the current row.
		config.checkCurrentRow();
	}
	
	@Override
	public boolean editCellAt(int row, int column, EventObject e) {
		// Returns true without a new edit when the requested row and column match the cell being
		// edited.
		if (getEditingRow() == row && getEditingColumn() == column) {
			return true;
		}
		
		// Validation state is reset before each new edit attempt.
		config.resetValidation(true);
		
		// A mouse press the panel treats as a direct action on the cell returns false and opens no
		// editor.
		if (e instanceof MouseEvent) {
			MouseEvent me = (MouseEvent) e;
			if ((config.isDirectEditAction(row, column, me, getEditorCellRect(row, column)))) {
				return false;
			}
		}
		
		return super.editCellAt(row, column, e);
	}
	
	public void selectRow(Row toSelect, boolean clearSelection) {
		// A null row clears the whole selection.
		if ( toSelect == null ) {
			clearSelection();
		} else {
			TableModel model = getTreeTableModel();
			if ( !(model instanceof TreeTableModel )) return;
			
			boolean refresh = false;
			// Every collapsed ancestor is expanded, or the row would have no view index to select.
			Expandable row = toSelect.getParent();
			while ( row != null ) {
				if ( !row.isExpanded()) {
					row.setExpanded(true);
					refresh = true;
				}
				row = row.getParent();
			}
			
			TreeTableModel treeModel = (TreeTableModel)model;
			// The model is refreshed only when an ancestor was actually expanded.
			if (refresh) treeModel.refresh();
			
			int iRow = getRowIndex(toSelect);
			int iCol = getSelectedColumn();
			// With no column selected, column 0 is used.
			if (iCol == -1) iCol = 0;
			// Extends the current selection unless clearSelection is true, so the row is added
			// rather than replacing it.
			changeSelection(iRow, iCol, false, !clearSelection);
		}
	}
	
	@Override
	protected void handleMouseEvent(MouseEvent e) {
		// Releases inside the expand handle area are consumed and never reach the default
		// handling.
		if ( isInExpansionArea(e.getPoint()) ) {
			if ( e.getID() == MouseEvent.MOUSE_RELEASED ) {
				e.consume();
			} else if ( e.getClickCount() > 2 && e.getID() == MouseEvent.MOUSE_PRESSED ) {
				Point point = e.getPoint();
				int iRow = rowAtPoint(point);
				int iCol = columnAtPoint(point);
				Row row = getRowAt(iRow);
				
				if (iRow != -1 && !isCellEditable(iRow, iCol)) {
					if ( toggleRow(row) ) {
						e.consume();
					}
				}
			}
		} else if ( e.getClickCount() == 2 && e.getID() == MouseEvent.MOUSE_PRESSED ) {
			// A double-click outside the handle area on an expandable row goes to the panel first,
			// and the default handling is skipped if the panel reports it handled the click.
			Point point = e.getPoint();
			int iRow = rowAtPoint(point);
			int iCol = columnAtPoint(point);
			
			Row row = getRowAt(iRow);
			if ( row instanceof Expandable ) { 
				if ( config.doubleClicked(iRow, iCol) ) {
					e.consume();
				}
			}
		}
		
		// Only events not consumed above reach the default tree table handling.
		if ( !e.isConsumed() ) {
			super.handleMouseEvent(e);
		}
	}
	
	public boolean shouldBlockSelection() {
		// True only for a list-style table whose selection is restricted and whose additions are
		// suppressed; both selection models check it.
		return config.isListStyleTable() && isSelectionRestricted() && isSelectionAdditionSuppressed();
	}
	
	@Override
	public void updateUI() {
		super.updateUI();
		
		// The header is a separate component, so it is updated here as well to follow a
		// look-and-feel change.
		JTableHeader header = getTableHeader();
		if ( header != null ) {
			SwingUtilities.updateComponentTreeUI(header);
		}
	}
}
