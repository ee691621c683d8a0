package com.welneria.internal.gui.properties;

import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.Row;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellRenderer;

/**
 * A property table whose name column is drawn by createPropertyCellRenderer and whose tool tips
 * show the property descriptions.
 */
public class BasePropertyTable extends PropertyTable {
    private TableCellRenderer propertyCellRenderer;
    private final Map<String, List<Property>> hiddenProperties = new HashMap<>();

    protected TableCellRenderer createPropertyCellRenderer() {
        return new BasePropertyCellRenderer();
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        if (column == 0) {
            if (propertyCellRenderer == null) {
                propertyCellRenderer = createPropertyCellRenderer();
            }
            return propertyCellRenderer;
        }
        return super.getCellRenderer(row, column);
    }

    /** The row under the point if it can be expanded, else null. */
    public Row expandableRowAtPoint(Point point) {
        int row = rowAtPoint(point);
        if (row < 0) {
            return null;
        }
        Row found = getRowAt(row);
        return found instanceof com.jidesoft.grid.Expandable expandable && expandable.hasChildren() ? found : null;
    }

    protected boolean needToolTip(int row, int column, MouseEvent e) {
        return column == 0;
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        int column = columnAtPoint(e.getPoint());
        if (row >= 0 && column >= 0 && needToolTip(row, column, e) && getRowAt(row) instanceof Property property) {
            return property.getDescription();
        }
        return super.getToolTipText(e);
    }

    /** The view row of the property with that (full) name, or -1. */
    public int findRow(String name) {
        for (int row = 0; row < getRowCount(); row++) {
            if (getRowAt(row) instanceof Property property && (name.equals(property.getFullName()) || name.equals(property.getName()))) {
                return row;
            }
        }
        return -1;
    }

    /** The renderer used for the cell, as chosen by getCellRenderer. */
    public TableCellRenderer getActualCellRenderer(int row, int column) {
        return getCellRenderer(row, column);
    }

    /** The cell under the point: the column in x, the row in y (-1 where there is none). */
    public Point getCellAt(Point point) {
        return new Point(columnAtPoint(point), rowAtPoint(point));
    }

    /** The child properties currently hidden, keyed by the name of their parent property. */
    public Map<String, List<Property>> getHiddenProperties() {
        return hiddenProperties;
    }

    /** Repaints the row of the property, if it is shown. */
    public void refreshRow(Property property) {
        int row = getPropertyTableModel().getRowIndex(property);
        if (row >= 0) {
            getPropertyTableModel().fireTableRowsUpdated(row, row);
        }
    }

    /** Collapses the category rows with these names; null collapses none. */
    public void setCollapsedCategories(String[] categories) {
        if (categories == null) {
            return;
        }
        List<String> names = Arrays.asList(categories);
        for (int row = getRowCount() - 1; row >= 0; row--) {
            if (getRowAt(row) instanceof Property property && property.isCategoryRow() && names.contains(property.getName())) {
                collapseRow(row);
            }
        }
    }
}
