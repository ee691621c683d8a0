package com.install4j.beans.propertypanel;

import com.jidesoft.grid.ExpandableRow;

/**
 * Holds the row under which a new element is inserted, so that a check or a factory can redirect
 * the insertion to another row.
 */
public class ExpandableRowHolder {
    private ExpandableRow row;

    public ExpandableRowHolder(ExpandableRow row) {
        this.row = row;
    }

    public ExpandableRow getRow() {
        return row;
    }

    public void setRow(ExpandableRow row) {
        this.row = row;
    }
}
