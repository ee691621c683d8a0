package com.welneria.internal.gui.properties;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the value cell of a property table as text.
 */
public class ValueCellRenderer extends DefaultTableCellRenderer {
    @Override
    protected void setValue(Object value) {
        setText(value == null ? "" : value.toString());
    }
}
