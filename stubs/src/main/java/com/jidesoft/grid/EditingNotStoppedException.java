// Stands in for com.jidesoft.grid.EditingNotStoppedException of the commercial JIDE Grids (not served):
// thrown when a cell editor refuses to stop editing.
package com.jidesoft.grid;

public class EditingNotStoppedException extends RuntimeException {
    public EditingNotStoppedException() {
    }

    public EditingNotStoppedException(String message) {
        super(message);
    }
}
