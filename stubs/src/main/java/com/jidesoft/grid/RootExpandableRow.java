// Stands in for com.jidesoft.grid.RootExpandableRow of the commercial JIDE Grids (not served): the invisible
// root of a TreeTableModel; its children are the top level rows.
package com.jidesoft.grid;

public class RootExpandableRow extends DefaultExpandableRow {
    private TreeTableModel<?> model;

    public RootExpandableRow() {
        setExpanded(true);
    }

    public RootExpandableRow(TreeTableModel<?> model) {
        this();
        this.model = model;
    }

    public TreeTableModel<?> getModel() {
        return model;
    }

    void setModel(TreeTableModel<?> model) {
        this.model = model;
    }

    @Override
    public boolean isExpanded() {
        return true;
    }
}
