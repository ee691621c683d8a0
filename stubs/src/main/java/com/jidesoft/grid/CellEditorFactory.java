// Stands in for com.jidesoft.grid.CellEditorFactory of the commercial JIDE Grids (not served): makes a cell
// editor for CellEditorManager.
package com.jidesoft.grid;

import javax.swing.CellEditor;

public interface CellEditorFactory {
    CellEditor create();
}
