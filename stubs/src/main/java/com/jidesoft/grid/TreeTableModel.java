// Stands in for com.jidesoft.grid.TreeTableModel of the commercial JIDE Grids (not served): a table model
// over a tree of Rows. The table shows the rows whose ancestors are all expanded, in tree order.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

import javax.swing.table.AbstractTableModel;
import java.util.ArrayList;
import java.util.List;

public abstract class TreeTableModel<T extends Row> extends AbstractTableModel {
    private final RootExpandableRow root = new RootExpandableRow(this);
    private final List<Row> visibleRows = new ArrayList<>();

    protected TreeTableModel() {
    }

    protected TreeTableModel(List<? extends T> rows) {
        setOriginalRows(rows);
    }

    public Expandable getRoot() {
        return root;
    }

    @SuppressWarnings("unchecked")
    public List<T> getRows() {
        List<?> children = root.getChildren();
        return children == null ? new ArrayList<>() : (List<T>)children;
    }

    public List<T> getOriginalRows() {
        return getRows();
    }

    public void setOriginalRows(List<? extends T> rows) {
        root.setChildren(rows == null ? new ArrayList<>() : rows);
    }

    public void addRow(T row) {
        root.addChild(row);
    }

    public void addRow(int index, T row) {
        root.addChild(index, row);
    }

    /** Appends a row to the parent's children. */
    public void addRow(Expandable parent, Row row) {
        parent.addChild(row);
    }

    /** Inserts a row under the parent at the index (-1: at the end). */
    public void addRow(Expandable parent, int index, Row row) {
        parent.addChild(index < 0 ? parent.getChildrenCount() : index, row);
    }

    /** The top level rows, or with all, every row of the tree in tree order (collapsed ones too). */
    @SuppressWarnings("unchecked")
    public List<T> getRows(boolean all) {
        if (!all) {
            return getRows();
        }
        List<Row> result = new ArrayList<>();
        collectAll(root, result);
        return (List<T>)(List<?>)result;
    }

    private static void collectAll(Expandable parent, List<Row> result) {
        List<?> children = parent.getChildren();
        if (children != null) {
            for (Object child : children) {
                if (child instanceof Row row) {
                    result.add(row);
                    if (child instanceof Expandable e) {
                        collectAll(e, result);
                    }
                }
            }
        }
    }

    public void addRows(List<? extends T> rows) {
        root.addChildren(rows);
    }

    public void removeRow(T row) {
        Expandable parent = row.getParent();
        if (parent != null) {
            parent.removeChild(row);
        }
    }

    public void clear() {
        root.removeAllChildren();
    }

    @SuppressWarnings("unchecked")
    public T getRowAt(int rowIndex) {
        return rowIndex < 0 || rowIndex >= visibleRows.size() ? null : (T)visibleRows.get(rowIndex);
    }

    public int getRowIndex(Row row) {
        return visibleRows.indexOf(row);
    }

    public void expandRow(Row row, boolean expand) {
        if (row instanceof Expandable e) {
            e.setExpanded(expand);
        }
    }

    /** Recomputes the visible rows after a change in the tree. */
    public void refresh() {
        visibleRows.clear();
        collect(root, visibleRows);
        fireTableDataChanged();
    }

    private static void collect(Expandable parent, List<Row> result) {
        List<?> children = parent.getChildren();
        if (children == null) {
            return;
        }
        for (Object child : children) {
            if (child instanceof Row row) {
                result.add(row);
                if (child instanceof Expandable e && e.isExpanded()) {
                    collect(e, result);
                }
            }
        }
    }

    @Override
    public int getRowCount() {
        return visibleRows.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Row row = getRowAt(rowIndex);
        return row == null ? null : row.getValueAt(columnIndex);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        Row row = getRowAt(rowIndex);
        if (row != null) {
            row.setValueAt(value, columnIndex);
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        Row row = getRowAt(rowIndex);
        return row != null && row.isCellEditable(columnIndex);
    }

    public Class<?> getCellClassAt(int rowIndex, int columnIndex) {
        Row row = getRowAt(rowIndex);
        Class<?> type = row == null ? null : row.getCellClassAt(columnIndex);
        return type != null ? type : getColumnClass(columnIndex);
    }

    public ConverterContext getConverterContextAt(int rowIndex, int columnIndex) {
        Row row = getRowAt(rowIndex);
        return row == null ? null : row.getConverterContextAt(columnIndex);
    }

    public EditorContext getEditorContextAt(int rowIndex, int columnIndex) {
        Row row = getRowAt(rowIndex);
        return row == null ? null : row.getEditorContextAt(columnIndex);
    }
}
