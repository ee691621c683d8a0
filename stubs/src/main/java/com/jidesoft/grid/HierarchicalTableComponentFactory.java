// Stands in for com.jidesoft.grid.HierarchicalTableComponentFactory of the commercial JIDE Grids (not
// served): makes and disposes the child component of an expanded HierarchicalTable row.
package com.jidesoft.grid;

import java.awt.Component;

public interface HierarchicalTableComponentFactory {
    Component createChildComponent(HierarchicalTable table, Object value, int row);

    void destroyChildComponent(HierarchicalTable table, Component component, int row);
}
