package com.welneria.internal.gui.properties;

import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTable;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the name cell of a property table: the row icon before the name, and a decoration
 * subclasses paint over the cell.
 */
public class BasePropertyCellRenderer extends DefaultTableCellRenderer {
    private Property currentProperty;

    protected Property getCurrentProperty() {
        return currentProperty;
    }

    /** The icon before the name, or null. */
    protected Icon getRowIcon() {
        return null;
    }

    protected void paintDecoration(Graphics g, int offsetY) {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        currentProperty = table instanceof PropertyTable propertyTable ? propertyTable.getPropertyTableModel().getPropertyAt(row) : null;
        super.getTableCellRendererComponent(table, currentProperty != null ? currentProperty.getDisplayName() : value, isSelected, hasFocus, row, column);
        setIcon(currentProperty != null ? getRowIcon() : null);
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (currentProperty != null) {
            paintDecoration(g, getHeight());
        }
    }
}
