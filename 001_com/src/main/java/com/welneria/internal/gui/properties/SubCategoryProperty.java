package com.welneria.internal.gui.properties;

import com.jidesoft.grid.Property;

/**
 * A category inside a category: a row that only groups its child properties and has no value.
 */
public class SubCategoryProperty extends Property {
    public SubCategoryProperty(String name) {
        setName(name);
        setDisplayName(name);
        setEditable(false);
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public void setValue(Object value) {
    }

    @Override
    public boolean hasValue() {
        return false;
    }
}
