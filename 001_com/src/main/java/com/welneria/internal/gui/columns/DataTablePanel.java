package com.welneria.internal.gui.columns;

import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.Row;
import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.ValidatingCellEditor;
import com.welneria.internal.gui.quicksearch.SearchableTreeTable;
import com.welneria.internal.gui.selector.ListEditorPanel;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * A list editor that shows its elements as the rows of a table. The columns come from the column
 * specs of getColumnSpecsProviders; each row is an EnumColumnRow. The table and its model are
 * created on first use, since the base class asks for the display component from its constructor.
 */
public abstract class DataTablePanel<R extends EnumColumnRow> extends ListEditorPanel<R> {

    /** A removed row with the place it had, so it can be put back. */
    public static class RemovedRow<R> {
        private final R row;
        private final ExpandableRow parent;
        private final int index;

        public RemovedRow(R row, ExpandableRow parent, int index) {
            this.row = row;
            this.parent = parent;
            this.index = index;
        }

        public R getRow() {
            return row;
        }

        public ExpandableRow getParent() {
            return parent;
        }

        public int getIndex() {
            return index;
        }
    }

    private ConfigurableTable table;
    private ColumnTableModel tableModel;
    private BaseScrollPane scrollPane;

    protected DataTablePanel(Component parentComponent) {
        super(parentComponent);
    }

    public abstract ColumnSpecProvider[] getColumnSpecsProviders();

    private void ensureTable() {
        if (table == null) {
            tableModel = new ColumnTableModel(this);
            table = new ConfigurableTable(this);
            table.setModel(tableModel);
            ColumnSpecProvider[] providers = getColumnSpecsProviders();
            for (int i = 0; i < providers.length && i < table.getColumnModel().getColumnCount(); i++) {
                ColumnSpec spec = providers[i].getColumnSpec();
                if (spec.getPreferredWidth() > 0) {
                    table.getColumnModel().getColumn(i).setPreferredWidth(spec.getPreferredWidth());
                }
                if (spec.getRendererClass() != null) {
                    table.getColumnModel().getColumn(i).setCellRenderer((TableCellRenderer) createInstance(spec.getRendererClass()));
                }
                if (spec.getEditorClass() != null) {
                    table.getColumnModel().getColumn(i).setCellEditor((TableCellEditor) createInstance(spec.getEditorClass()));
                }
            }
            table.getSelectionModel().addListSelectionListener(this::valueChanged);
            scrollPane = new BaseScrollPane(table);
        }
    }

    public ConfigurableTable getTable() {
        ensureTable();
        return table;
    }

    public ColumnTableModel getTableModel() {
        ensureTable();
        return tableModel;
    }

    @Override
    public JComponent getDisplayComponent() {
        return getTable();
    }

    // ---- elements

    @SuppressWarnings("unchecked")
    public R castRow(Row row) {
        return (R)row;
    }

    @SuppressWarnings("unchecked")
    public List<R> getElements() {
        List<R> elements = new ArrayList<>();
        for (Object row : getTableModel().getRows()) {
            elements.add((R)row);
        }
        return elements;
    }

    public void setElements(List<R> elements) {
        cancelCellEditing();
        getTableModel().setOriginalRows(new ArrayList<Row>(elements));
        checkEnabledStatus();
    }

    public List<R> getSelectedElements() {
        List<R> selected = new ArrayList<>();
        for (int index : getTable().getSelectedRows()) {
            selected.add(castRow(getTable().getRowAt(index)));
        }
        return selected;
    }

    public R getSelectedElement() {
        int index = getTable().getSelectedRow();
        return index < 0 ? null : castRow(getTable().getRowAt(index));
    }

    public void setSelectedElement(R element) {
        setSelectedElement(element, true);
    }

    public void setSelectedElement(R element, boolean scroll) {
        getTable().selectRow(element, true);
        if (scroll && element != null) {
            int index = getRowIndex(element);
            if (index >= 0) {
                getTable().scrollRectToVisible(getTable().getCellRect(index, 0, true));
            }
        }
    }

    public void selectRows(List<R> rows) {
        getTable().clearSelection();
        for (R row : rows) {
            getTable().selectRow(row, false);
        }
    }

    /** The element shown in the table row, or null. */
    public R getRowAt(int row) {
        return row < 0 || row >= getTable().getRowCount() ? null : castRow(getTable().getRowAt(row));
    }

    public int getRowCount() {
        return getTable().getRowCount();
    }

    public int[] getSelectedIndices() {
        return getTable().getSelectedRows();
    }

    public ColumnTableModel getModel() {
        return getTableModel();
    }

    public int getRowIndex(Row row) {
        return getTable().getRowIndex(row);
    }

    public int getColumnIndex(ColumnSpecProvider column) {
        return column.ordinal();
    }

    /** The index of the column this spec describes, or -1. */
    public int getColumnIndex(ColumnSpec column) {
        ColumnSpecProvider[] providers = getColumnSpecsProviders();
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getColumnSpec() == column) {
                return i;
            }
        }
        return -1;
    }

    /** Repaints the row and returns it. */
    public R refreshRow(R row) {
        int index = getRowIndex(row);
        if (index >= 0) {
            getTableModel().fireTableRowsUpdated(index, index);
        }
        return row;
    }

    /** What happens to a row opened with editRow when its edit ends. */
    public enum EmptyRowMode {
        /** The row stays. */
        KEEP,
        /** The row is removed again if all its cells are still empty. */
        ALL_EMPTY
    }

    private R emptyCheckRow;
    private R lastValidationRow;

    public void addTopLevelElement(R element) {
        getTableModel().addRow(element);
    }

    public void addTopLevelElement(R element, int index) {
        getTableModel().addRow(index, element);
    }

    public void editRow(R row, int column) {
        editRow(row, column, true, EmptyRowMode.KEEP);
    }

    /** Selects the row and starts editing the given column. */
    public void editRow(R row, int column, boolean requestFocus, EmptyRowMode mode) {
        // An open edit ends first, so the empty check of its row runs before this row's is set.
        stopCellEditing();
        emptyCheckRow = mode == EmptyRowMode.ALL_EMPTY ? row : null;
        setSelectedElement(row);
        int index = getRowIndex(row);
        if (index >= 0 && getTable().editCellAt(index, column) && requestFocus) {
            Component editor = getTable().getEditorComponent();
            // Typing goes to the text field a cell editor attached to its component.
            if (editor instanceof JComponent c && c.getClientProperty(ValidatingCellEditor.TEXT_FIELD_PROPERTY) instanceof Component field) {
                editor = field;
            }
            if (editor != null) {
                editor.requestFocusInWindow();
            }
        }
    }

    /** The row that checkCurrentRow refreshes after edits. */
    public void setLastValidationRow(R row) {
        lastValidationRow = row;
    }

    private void removeIfAllEmpty(R row) {
        for (int column = 0; column < getTableModel().getColumnCount(); column++) {
            Object value = row.getValueAt(column);
            if (value != null && !String.valueOf(value).trim().isEmpty()) {
                return;
            }
        }
        getTableModel().removeRow(row);
        if (lastValidationRow == row) {
            lastValidationRow = null;
        }
    }

    /** A fresh text field (with undo support) for a cell editor of this table. */
    protected com.welneria.internal.gui.w.UndoableTextField createEditorTextField() {
        return new com.welneria.internal.gui.w.UndoableTextField();
    }

    /** Adds the element at the end, selects it and starts editing the given column; left empty, it goes again. */
    public void addAndEdit(R element, int column) {
        getTableModel().addRow(element);
        modified();
        editRow(element, column, true, EmptyRowMode.ALL_EMPTY);
    }

    /** True if there are rows at the indices and all of them may be removed. */
    protected boolean isRemovableSelection(int[] indices) {
        if (indices.length == 0) {
            return false;
        }
        for (int index : indices) {
            if (!getRowAt(index).isRemovable()) {
                return false;
            }
        }
        return true;
    }

    /** Removes the selected rows that may be removed and returns them with their places. */
    public List<RemovedRow<R>> removeSelectedRows() {
        cancelCellEditing();
        List<RemovedRow<R>> removed = new ArrayList<>();
        for (R row : getSelectedElements()) {
            if (row.isRemovable()) {
                ExpandableRow parent = row.getParent() instanceof ExpandableRow p ? p : null;
                int index = parent != null ? parent.getChildren().indexOf(row) : getElements().indexOf(row);
                removed.add(new RemovedRow<>(row, parent, index));
            }
        }
        for (RemovedRow<R> entry : removed) {
            getTableModel().removeRow(entry.getRow());
        }
        return removed;
    }

    // ---- list editor operations

    @Override
    protected void doRemove() {
        if (!confirmDeletion(getTable().getSelectedRowCount() > 1)) {
            return;
        }
        List<RemovedRow<R>> removed = removeSelectedRows();
        List<R> rows = new ArrayList<>();
        for (RemovedRow<R> entry : removed) {
            rows.add(entry.getRow());
        }
        if (!rows.isEmpty()) {
            rowsRemoved(rows);
            modified();
        }
    }

    @Override
    protected void doUp() {
        move(-1);
    }

    @Override
    protected void doDown() {
        move(1);
    }

    private void move(int delta) {
        stopCellEditing();
        List<R> selected = getSelectedElements();
        List<R> elements = getElements();
        if (selected.isEmpty()) {
            return;
        }
        int first = elements.indexOf(selected.get(0));
        int last = elements.indexOf(selected.get(selected.size() - 1));
        if (first + delta < 0 || last + delta >= elements.size()) {
            return;
        }
        elements.removeAll(selected);
        elements.addAll(first + delta, selected);
        getTableModel().setOriginalRows(new ArrayList<Row>(elements));
        selectRows(selected);
        if (delta < 0) {
            rowsMovedUp(selected);
        } else {
            rowsMovedDown(selected);
        }
        modified();
    }

    @Override
    protected boolean selectAt(Point point) {
        int row = getTable().rowAtPoint(point);
        if (row < 0) {
            return false;
        }
        if (!getTable().isRowSelected(row)) {
            getTable().changeSelection(row, Math.max(0, getTable().columnAtPoint(point)), false, false);
        }
        return true;
    }

    protected void rowsRemoved(List<R> removedElements) {
    }

    protected void rowsMovedUp(List<R> elements) {
    }

    protected void rowsMovedDown(List<R> elements) {
    }

    protected void rowsEnabledChanged(List<R> elements, boolean enabled) {
    }

    // ---- editing

    public boolean stopCellEditing() {
        TableCellEditor editor = getTable().getCellEditor();
        return editor == null || editor.stopCellEditing();
    }

    public void cancelCellEditing() {
        if (table != null && table.getCellEditor() != null) {
            table.getCellEditor().cancelCellEditing();
        }
    }

    /** The editor for the column, or null for the table's default. */
    public TableCellEditor getCellEditor(int column) {
        return getCellEditor(getColumnSpecsProviders()[column].getColumnSpec());
    }

    protected TableCellEditor getCellEditor(ColumnSpec columnSpec) {
        return null;
    }

    /** The renderer for the column, or null for the table's default. */
    public TableCellRenderer getCellRenderer(int column) {
        return getCellRenderer(getColumnSpecsProviders()[column].getColumnSpec());
    }

    protected TableCellRenderer getCellRenderer(ColumnSpec columnSpec) {
        return null;
    }

    public String getOverriddenColumnName(int column) {
        return null;
    }

    public EditorContext getOverriddenEditorContextAt(int column) {
        return null;
    }

    protected boolean isTextFieldEditorsNeedDoubleClick() {
        return false;
    }

    /** True when a click on the cell runs an action instead of starting the editor. */
    public boolean isDirectEditAction(int row, int column, MouseEvent e, Rectangle cellRect) {
        return false;
    }

    /** A double click on an expandable row; true when it was handled. */
    public boolean doubleClicked(int row, int column) {
        if (isEditSupported()) {
            editItem();
            return true;
        }
        return false;
    }

    public void selectionWillChange() {
    }

    /** After an edit in the row ended (or was canceled). */
    public void afterEdit(int editingRow) {
        if (emptyCheckRow != null) {
            R row = emptyCheckRow;
            emptyCheckRow = null;
            removeIfAllEmpty(row);
        }
        if (editingRow >= 0) {
            modified();
        }
        checkEnabledStatus();
    }

    public void checkNextEdit() {
    }

    public void checkCurrentRow() {
        if (lastValidationRow != null) {
            refreshRow(lastValidationRow);
        }
        checkEnabledStatus();
    }

    public void resetValidation(boolean clearMessages) {
    }

    public @NotNull @Nls String getUndoCellEditText(ColumnSpec columnSpec) {
        return Messages2.getMessage("undo.text.edited.item") + " (" + columnSpec.getLabel() + ")";
    }

    // ---- table options

    public boolean isQuickSearchEnabled() {
        return true;
    }

    public boolean isSingleLevelSelection() {
        return !isTreeTable();
    }

    protected boolean isListStyleTable() {
        return true;
    }

    /**
     * Creates the renderer or editor that a column spec names. The class needs a public no-arg
     * constructor unless a subclass creates it.
     */
    public Object createInstance(Class type) {
        try {
            return type.getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The smallest row height: the height of the table font plus a margin. */
    protected int getMinimumRowHeight() {
        ConfigurableTable table = getTable();
        return table.getFontMetrics(table.getFont()).getHeight() + 4;
    }

    /** Sets the row height of the table to getMinimumRowHeight. */
    protected void updateRowHeight() {
        getTable().setRowHeight(getMinimumRowHeight());
    }

    protected int getMinSelectionIndex() {
        return getTable().getSelectionModel().getMinSelectionIndex();
    }

    protected int getMaxSelectionIndex() {
        return getTable().getSelectionModel().getMaxSelectionIndex();
    }

    /** Hides the quick search popup shown over the rows. */
    public void hideExpansionPopup() {
        getTable().endQuickSearch();
    }

    public boolean isTreeTable() {
        return false;
    }

    public boolean isCellSpanOn() {
        return false;
    }

    public CellSpan getCellSpanAt(int row, int column) {
        return null;
    }

    public SearchableTreeTable.CellRendererInfo[] getQuickSearchCellRendererInfos() {
        return new SearchableTreeTable.CellRendererInfo[0];
    }
}
