// Stands in for com.jidesoft.grid.StyleModel of the commercial JIDE Grids (not served): a table model that
// gives cells a CellStyle.
package com.jidesoft.grid;

public interface StyleModel {
    CellStyle getCellStyleAt(int rowIndex, int columnIndex);

    boolean isCellStyleOn();
}
