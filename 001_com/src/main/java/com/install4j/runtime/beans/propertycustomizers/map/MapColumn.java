package com.install4j.runtime.beans.propertycustomizers.map;

import com.welneria.internal.gui.table.selector.ColumnSpec;
import com.welneria.internal.gui.table.selector.ColumnSpecProvider;

/**
 * Constant order is the column order. KEY must stay at index 0, because column indices are mapped
 * through values() and new rows start editing column 0.
 */
public enum MapColumn implements ColumnSpecProvider {
    KEY((new ColumnSpec()).withName("Key").withWidth(150).withColumnClass(String.class).withEditable(true)),
    VALUE((new ColumnSpec()).withName("Value").withWidth(300).withColumnClass(String.class).withEditable(true));

    private final ColumnSpec columnSpec;

    MapColumn(final ColumnSpec columnSpec) {
        this.columnSpec = columnSpec;
    }

    @Override
    public ColumnSpec getColumnSpec() {
        return columnSpec;
    }
}
