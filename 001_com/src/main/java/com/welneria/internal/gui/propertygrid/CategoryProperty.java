package com.welneria.internal.gui.propertygrid;

import com.welneria.internal.gui.properties.SubCategoryProperty;

/**
 * A category row of the bean property table; it groups properties and has no value.
 */
public class CategoryProperty extends SubCategoryProperty {
    public CategoryProperty(String name) {
        super(name);
    }
}
