// Stands in for com.jidesoft.grid.TreeTableCellRenderer of the commercial JIDE Grids (not served): renders
// the tree column by wrapping the column's own renderer in a TreeExpandablePanel.
package com.jidesoft.grid;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import java.awt.Component;

public class TreeTableCellRenderer implements TableCellRenderer {
    private TableCellRenderer actualRenderer;
    private TreeExpandablePanel panel;

    public TreeTableCellRenderer() {
    }

    public TreeTableCellRenderer(TableCellRenderer actualRenderer) {
        this.actualRenderer = actualRenderer;
    }

    public TableCellRenderer getActualRenderer() {
        return actualRenderer;
    }

    public void setActualRenderer(TableCellRenderer actualRenderer) {
        this.actualRenderer = actualRenderer;
    }

    protected TreeExpandablePanel createTreeExpandablePanel(TreeTable treeTable) {
        return new TreeExpandablePanel(treeTable);
    }

    TreeExpandablePanel getPanel(TreeTable table) {
        if (panel == null || panel._table != table) {
            panel = createTreeExpandablePanel(table);
        }
        return panel;
    }

    /** Wraps an already prepared renderer component for the given view row. */
    public Component wrap(TreeTable table, Component rendererComponent, int row) {
        TreeExpandablePanel p = getPanel(table);
        p.setup(table.getRowAt(row), rendererComponent);
        return p;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        TableCellRenderer renderer = actualRenderer != null ? actualRenderer : table.getDefaultRenderer(Object.class);
        Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        return table instanceof TreeTable treeTable ? wrap(treeTable, c, row) : c;
    }
}
