/*
 * Single-column table model that exposes the owning ListEditor's elements row by row to a JIDE
 * hierarchical table. It stores no data: row count, cell values and child values are all read live
 * from owner.getElementsInternal(), so the owner must fire matching table events after changing
 * that list.
 */
package com.welneria.internal.gui.p.editor;

import com.jidesoft.grid.HierarchicalTableModel;

import javax.swing.table.AbstractTableModel;

/**
 * The model for the TreeTable2.
 */
public class HierarchicalListModel<E> extends AbstractTableModel
        implements HierarchicalTableModel {

    private ListEditor<E> owner;

    private boolean updating;

    public HierarchicalListModel(ListEditor<E> owner) {
        this.owner = owner;
    }

    @Override
    public int getRowCount() {
        return owner.getElementsInternal().size();
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return owner.getElementsInternal().get(rowIndex);
    }

    @Override
    public boolean hasChild(int row) {
        return owner.hasChildren(owner.getElementsInternal().get(row));
    }

    @Override
    public boolean isExpandable(int row) {
        return true;
    }

    @Override
    public boolean isHierarchical(int row) {
        return false;
    }

    @Override
    public Object getChildValueAt(int row) {
        return owner.getElementsInternal().get(row);
    }

    /**
     * Fires an update for the row after the given one, guarded against re-entry. For example, row
     * 2 of 5 updates row 3, while the last row (4 of 5) fires nothing.
     */
    public void notifyNextRowUpdated(int row) {
        int nextRow = row + 1;
        if (!updating && nextRow < getRowCount()) {
            updating = true;
            try {
                fireTableRowsUpdated(nextRow, nextRow);
            } finally {
                updating = false;
            }
        }
    }

}
