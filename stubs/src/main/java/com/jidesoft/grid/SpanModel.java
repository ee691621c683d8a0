// Stands in for com.jidesoft.grid.SpanModel of the commercial JIDE Grids (not served): a table model that
// joins cells. This stand-in's TreeTable does not draw spans joined: each cell is drawn on its own.
package com.jidesoft.grid;

public interface SpanModel {
    CellSpan getCellSpanAt(int rowIndex, int columnIndex);

    boolean isCellSpanOn();
}
