// Stands in for com.jidesoft.grid.HierarchicalTableModel of the commercial JIDE Grids (not served): a table
// model whose rows can open a child component below them.
package com.jidesoft.grid;

public interface HierarchicalTableModel {
    boolean hasChild(int row);

    boolean isHierarchical(int row);

    Object getChildValueAt(int row);

    boolean isExpandable(int row);
}
