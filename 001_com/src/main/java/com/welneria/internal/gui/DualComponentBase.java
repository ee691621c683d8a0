package com.welneria.internal.gui;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A table cell shown by one component (primary) and edited with a twin (secondary), so the
 * component in the table never changes while the user interacts with the editor.
 */
public abstract class DualComponentBase extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {
    private Object value;

    /** Updates the look and feel of both components, which are not always in a component tree. */
    public abstract void updateBothUI();

    protected abstract Component getPrimaryComponent(Object value, boolean isSelected, boolean hasFocus);

    protected abstract Component getSecondaryComponent(Object value, boolean isSelected);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        return getPrimaryComponent(value, isSelected, hasFocus);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.value = value;
        return getSecondaryComponent(value, isSelected);
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }
}
