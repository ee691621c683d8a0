// Stands in for com.jidesoft.introspector.BeanProperty of the commercial JIDE Grids (not served): a
// Property that reads and writes one JavaBeans property of an instance through its PropertyDescriptor.
package com.jidesoft.introspector;

import com.jidesoft.grid.Property;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BeanProperty extends Property {
    protected PropertyDescriptor _propertyDescriptor;
    private Object instance;

    public BeanProperty(PropertyDescriptor propertyDescriptor) {
        super(propertyDescriptor.getName(), propertyDescriptor.getShortDescription(), propertyDescriptor.getPropertyType());
        _propertyDescriptor = propertyDescriptor;
        setDisplayName(propertyDescriptor.getDisplayName());
        setEditable(propertyDescriptor.getWriteMethod() != null);
    }

    /** A property without a descriptor: its value is kept in the property itself. */
    public BeanProperty(String name, Class<?> type) {
        super(name, null, type);
    }

    public Object getInstance() { return instance; }
    public void setInstance(Object instance) { this.instance = instance; }

    private Object storedValue;

    @Override
    public Object getValue() {
        if (_propertyDescriptor == null) {
            return storedValue;
        }
        Method read = _propertyDescriptor.getReadMethod();
        if (read == null || instance == null) {
            return null;
        }
        try {
            return read.invoke(instance);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("cannot read " + getName(), e);
        }
    }

    @Override
    public void setValue(Object value) {
        if (_propertyDescriptor == null) {
            Object old = storedValue;
            storedValue = value;
            firePropertyChange(PROPERTY_VALUE, old, value);
            return;
        }
        Method write = _propertyDescriptor.getWriteMethod();
        if (write == null || instance == null) {
            return;
        }
        Object old = getValue();
        try {
            write.invoke(instance, value);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("cannot write " + getName(), e);
        }
        firePropertyChange(PROPERTY_VALUE, old, value);
    }
}
