/*
 * Lists the two columns of the key/value table, each an editable String column with its label and
 * preferred width. The table reads column indexes by ordinal, so KEY must stay first and VALUE
 * second.
 */
package com.install4j.runtime.beans.propertycustomizers.map;

import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ColumnSpecProvider;

public enum MapColumn implements ColumnSpecProvider {
    KEY((new ColumnSpec()).setLabel("Key").setPreferredWidth(150).setValueClass(String.class).setEditable(true)),
    VALUE((new ColumnSpec()).setLabel("Value").setPreferredWidth(300).setValueClass(String.class).setEditable(true));

    private final ColumnSpec columnSpec;

    MapColumn(final ColumnSpec columnSpec) {
        this.columnSpec = columnSpec;
    }

    @Override
    public ColumnSpec getColumnSpec() {
        return columnSpec;
    }
}
