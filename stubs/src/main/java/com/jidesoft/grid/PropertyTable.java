// Stands in for com.jidesoft.grid.PropertyTable of the commercial JIDE Grids (not served): a TreeTable over a
// PropertyTableModel; the value cells are edited by the editor CellEditorManager has for the property's
// type and EditorContext.
package com.jidesoft.grid;

import javax.swing.ListSelectionModel;

public class PropertyTable extends TreeTable {
    public PropertyTable() {
        this(new PropertyTableModel<>());
    }

    public PropertyTable(PropertyTableModel<?> model) {
        super(model);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setSurrendersFocusOnKeystroke(true);
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    public PropertyTableModel<?> getPropertyTableModel() {
        return getModel() instanceof PropertyTableModel<?> m ? m : null;
    }

    public Property getSelectedProperty() {
        Row row = getRowAt(getSelectedRow());
        return row instanceof Property p ? p : null;
    }

    public void setSelectedProperty(Property property) {
        int index = getRowIndex(property);
        if (index >= 0) {
            changeSelection(index, 1, false, false);
        }
    }

    public void expandFirstLevel() {
        PropertyTableModel<?> model = getPropertyTableModel();
        if (model != null) {
            for (Property p : model.getRows()) {
                if (p.hasChildren()) {
                    expandRow(p, true);
                }
            }
        }
    }
}
