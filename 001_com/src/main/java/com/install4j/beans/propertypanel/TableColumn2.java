package com.install4j.beans.propertypanel;

import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ColumnSpecProvider;

/**
 * The single column of the bean tree table. Its renderer delegates to the renderer of each row's
 * bean type.
 */
public enum TableColumn2 implements ColumnSpecProvider {
    NAME(new ColumnSpec().setLabel("Name").setValueClass(Object.class).setRendererClass(CompositeCellRenderer.class));

    private final ColumnSpec columnSpec;

    TableColumn2(ColumnSpec columnSpec) {
        this.columnSpec = columnSpec;
    }

    @Override
    public ColumnSpec getColumnSpec() {
        return columnSpec;
    }
}
