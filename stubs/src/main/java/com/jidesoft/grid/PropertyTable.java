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

    public Property getPropertyAt(int row) {
        Row r = getRowAt(row);
        return r instanceof Property p ? p : null;
    }

    /** A property's own editor first, then the one CellEditorManager has for its type and context. */
    @Override
    public javax.swing.table.TableCellEditor getCellEditor(int row, int column) {
        Property p = getPropertyAt(row);
        if (p != null && convertColumnIndexToModel(column) == 1 && p.getCellEditor() instanceof javax.swing.table.TableCellEditor editor) {
            return editor;
        }
        return super.getCellEditor(row, column);
    }

    @Override
    public javax.swing.table.TableCellRenderer getCellRenderer(int row, int column) {
        Property p = getPropertyAt(row);
        if (p != null && convertColumnIndexToModel(column) == 1 && p.getTableCellRenderer() != null) {
            return p.getTableCellRenderer();
        }
        return super.getCellRenderer(row, column);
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
