package com.welneria.internal.gui;

import javax.swing.JTable;

/**
 * Table set-ups.
 */
public class TableUtils {
    /** Rows cannot be sorted by clicking the header. */
    public static void disableSorting(JTable table) {
        table.setRowSorter(null);
        table.setAutoCreateRowSorter(false);
        if (table.getTableHeader() != null) {
            table.getTableHeader().setReorderingAllowed(false);
        }
    }

    /** Looks like a list: no grid, full-row selection, no cell focus border. */
    public static void configureListStyle(JTable table) {
        table.setShowGrid(false);
        table.setIntercellSpacing(new java.awt.Dimension(0, 0));
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        table.putClientProperty("JTable.showCellFocusIndicator", Boolean.FALSE);
    }
}
