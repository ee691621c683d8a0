// Stands in for com.jidesoft.grid.SpanModel of the commercial JIDE Grids (not served): a table model that
// joins cells; TreeTable paints a span over its first cell and leaves the covered cells out.
package com.jidesoft.grid;

public interface SpanModel {
    CellSpan getCellSpanAt(int rowIndex, int columnIndex);

    boolean isCellSpanOn();
}
