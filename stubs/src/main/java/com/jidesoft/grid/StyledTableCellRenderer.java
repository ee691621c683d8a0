// Stands in for com.jidesoft.grid.StyledTableCellRenderer of the commercial JIDE Grids (not served): a table
// renderer built on jide-oss's StyledLabel; subclasses set styled text in customizeStyledLabel.
package com.jidesoft.grid;

import com.jidesoft.swing.StyledLabel;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import java.awt.Component;

/**
 * Copies the table's colours, font and a focus border onto itself, then lets customizeStyledLabel
 * set the value's plain toString text.
 */
public class StyledTableCellRenderer extends StyledLabel implements TableCellRenderer {
    public StyledTableCellRenderer() {
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setFont(table.getFont());
        setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : BorderFactory.createEmptyBorder(1, 1, 1, 1));
        customizeStyledLabel(table, value, isSelected, hasFocus, row, column);
        return this;
    }

    protected void customizeStyledLabel(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        clearStyleRanges();
        setIcon(null);
        setText(value == null ? "" : value.toString());
    }
}
