package com.welneria.internal.gui.property;

import com.welneria.internal.gui.properties.SubCategoryProperty;

/**
 * A property row that only expands to show its child properties.
 */
public class ExpandableProperty extends SubCategoryProperty {
    public ExpandableProperty(String name) {
        super(name);
    }
}
