/*
 * Wraps a property list in a table model that announces edits. setValueAt lets the superclass
 * store the value, then fires a change named after the property when compares says the old and new
 * values differ. Subclasses can reshape the list in buildProperties and change equality in
 * compares.
 */
package com.welneria.internal.gui.properties;

import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTableModel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A property table model that reports value changes to property change listeners (under the
 * property's name). Subclasses may rearrange the properties before they are shown and decide
 * which values count as equal.
 */
public class BasePropertyTableModel<P extends Property> extends PropertyTableModel<P> {
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public BasePropertyTableModel(List<P> properties) {
        // buildProperties runs inside this constructor, before a subclass's own field
        // initializers, so an override must not rely on them.
        setProperties(buildProperties(properties));
    }

    protected List<P> buildProperties(List<P> properties) {
        return new ArrayList<>(properties);
    }

    protected boolean compares(Object value1, Object value2) {
        return Objects.equals(value1, value2);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        P property = getPropertyAt(rowIndex);
        // Read before the superclass call, which replaces the property's value.
        Object oldValue = property.getValue();
        super.setValueAt(value, rowIndex, columnIndex);
        // PropertyChangeSupport also drops the event when both values are non-null and equal, so
        // compares can suppress that event but not force it.
        if (!compares(oldValue, property.getValue())) {
            firePropertyChange(property.getName(), oldValue, property.getValue());
        }
    }
}
