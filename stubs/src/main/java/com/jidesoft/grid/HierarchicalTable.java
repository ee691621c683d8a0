// Stands in for com.jidesoft.grid.HierarchicalTable of the commercial JIDE Grids (not served): a JTable whose
// rows expand to show a child component (made by a HierarchicalTableComponentFactory) below the row; the
// expanded row grows by the child's height and the child is laid out inside the table.
package com.jidesoft.grid;

import javax.swing.JTable;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps one child component per expanded model row index, in insertion order; expanding adds the
 * factory's child to the table and grows that row by the child's preferred height, and doLayout
 * places each child below the row's base height. Collapsing removes the child, hands it back to
 * the factory and resets the row to the table's row height; a header-row model change collapses
 * every row.
 */
public class HierarchicalTable extends JTable {
    private HierarchicalTableComponentFactory componentFactory;
    private final Map<Integer, Component> children = new LinkedHashMap<>();
    private int hierarchicalColumn;
    private boolean singleExpansion;
    private boolean rowAutoResizes;

    public HierarchicalTable() {
    }

    public void setComponentFactory(HierarchicalTableComponentFactory factory) { componentFactory = factory; }
    public HierarchicalTableComponentFactory getComponentFactory() { return componentFactory; }
    public void setHierarchicalColumn(int column) { hierarchicalColumn = column; }
    public int getHierarchicalColumn() { return hierarchicalColumn; }
    public void setSingleExpansion(boolean single) { singleExpansion = single; }
    public boolean isSingleExpansion() { return singleExpansion; }
    public void setRowAutoResizes(boolean resizes) { rowAutoResizes = resizes; }
    public boolean isRowAutoResizes() { return rowAutoResizes; }

    public boolean isExpanded(int row) {
        return children.containsKey(row);
    }

    public void expandRow(int row) {
        if (row < 0 || row >= getRowCount() || isExpanded(row) || componentFactory == null) {
            return;
        }
        if (getModel() instanceof HierarchicalTableModel m && (!m.hasChild(row) || !m.isExpandable(row))) {
            return;
        }
        if (singleExpansion) {
            collapseAllRows();
        }
        Object value = getModel() instanceof HierarchicalTableModel m ? m.getChildValueAt(row) : getValueAt(row, 0);
        Component child = componentFactory.createChildComponent(this, value, row);
        if (child != null) {
            children.put(row, child);
            add(child);
            updateRowHeight(row);
        }
    }

    public void collapseRow(int row) {
        Component child = children.remove(row);
        if (child != null) {
            remove(child);
            componentFactory.destroyChildComponent(this, child, row);
            setRowHeight(row, getRowHeight());
            revalidate();
            repaint();
        }
    }

    public void collapseAllRows() {
        for (Integer row : children.keySet().toArray(new Integer[0])) {
            collapseRow(row);
        }
    }

    /** Repaints a row and resizes it to its child component. */
    public void refreshRow(int row) {
        if (isExpanded(row)) {
            updateRowHeight(row);
        }
        repaint(getCellRect(row, 0, true).union(getCellRect(row, getColumnCount() - 1, true)));
    }

    private void updateRowHeight(int row) {
        Component child = children.get(row);
        setRowHeight(row, getRowHeight() + child.getPreferredSize().height);
        revalidate();
        repaint();
    }

    @Override
    public void doLayout() {
        super.doLayout();
        int base = getRowHeight();
        for (Map.Entry<Integer, Component> e : children.entrySet()) {
            int row = e.getKey();
            if (row >= getRowCount()) {
                continue;
            }
            Rectangle r = getCellRect(row, 0, true).union(getCellRect(row, getColumnCount() - 1, true));
            Component child = e.getValue();
            int height = child.getPreferredSize().height;
            if (rowAutoResizes && getRowHeight(row) != base + height) {
                setRowHeight(row, base + height);
                r = getCellRect(row, 0, true).union(getCellRect(row, getColumnCount() - 1, true));
            }
            child.setBounds(r.x, r.y + base, r.width, r.height - base);
        }
    }

    @Override
    public void tableChanged(javax.swing.event.TableModelEvent e) {
        if (children != null && e.getFirstRow() == javax.swing.event.TableModelEvent.HEADER_ROW) {
            collapseAllRows();
        }
        super.tableChanged(e);
    }
}
