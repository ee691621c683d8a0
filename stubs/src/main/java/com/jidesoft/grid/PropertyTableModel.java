// Stands in for com.jidesoft.grid.PropertyTableModel of the commercial JIDE Grids (not served): the
// two-column (name, value) tree table model of a PropertyTable.
package com.jidesoft.grid;

import java.util.List;

/**
 * A tree table model with the default columns "Name" and "Value"; writing column 1 fires an event
 * named by the property's full name to this model's own listeners, and getProperty searches the
 * tree depth-first by full name.
 */
public class PropertyTableModel<T extends Property> extends TreeTableModel<T> {
    private String[] columnNames = {"Name", "Value"};
    private final java.beans.PropertyChangeSupport changeSupport = new java.beans.PropertyChangeSupport(this);

    public PropertyTableModel() {
    }

    public PropertyTableModel(List<T> properties) {
        super(properties);
    }

    public PropertyTableModel(List<T> properties, String[] columnNames) {
        super(properties);
        this.columnNames = columnNames;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    public List<T> getOriginalProperties() {
        return getRows();
    }

    public void setChildren(Property parent, List<? extends Property> children) {
        parent.setChildren(children);
    }

    public void addPropertyChangeListener(java.beans.PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(java.beans.PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(l);
    }

    /** Sets a property's value and tells the listeners (event source: this model, name: the property's full name). */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        T property = getPropertyAt(rowIndex);
        Object old = property == null ? null : property.getValue();
        super.setValueAt(value, rowIndex, columnIndex);
        if (property != null && columnIndex == 1) {
            changeSupport.firePropertyChange(new java.beans.PropertyChangeEvent(this, property.getFullName(), old, value));
        }
    }

    public T getPropertyAt(int rowIndex) {
        return getRowAt(rowIndex);
    }

    public List<T> getProperties() {
        return getRows();
    }

    public void setProperties(List<T> properties) {
        setOriginalRows(properties);
    }

    /** Finds a property anywhere in the tree by its full name. */
    @SuppressWarnings("unchecked")
    public T getProperty(String name) {
        return (T)find(getRoot(), name);
    }

    private static Property find(Expandable parent, String name) {
        List<?> children = parent.getChildren();
        if (children != null) {
            for (Object child : children) {
                if (child instanceof Property p) {
                    if (name.equals(p.getFullName())) {
                        return p;
                    }
                    Property found = find(p, name);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }
}
