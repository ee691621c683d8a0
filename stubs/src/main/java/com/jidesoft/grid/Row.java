// Stands in for com.jidesoft.grid.Row of the commercial JIDE Grids (not served): one row of a TreeTableModel.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

public interface Row {
    Object getValueAt(int columnIndex);

    void setValueAt(Object value, int columnIndex);

    boolean isCellEditable(int columnIndex);

    Class<?> getCellClassAt(int columnIndex);

    ConverterContext getConverterContextAt(int columnIndex);

    EditorContext getEditorContextAt(int columnIndex);

    Expandable getParent();

    void setParent(Expandable parent);

    int getLevel();

    void cellUpdated(int columnIndex);

    void rowUpdated();
}
