// Stands in for com.jidesoft.grid.ExpandableRow of the commercial JIDE Grids (not served).
package com.jidesoft.grid;

public interface ExpandableRow extends Row, Expandable {
    @Override
    Expandable getParent();
}
