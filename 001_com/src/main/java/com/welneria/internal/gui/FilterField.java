package com.welneria.internal.gui;

import com.jidesoft.grid.QuickFilterField;

/**
 * The standard filter text field for filterable lists and tables.
 */
public class FilterField extends QuickFilterField {

    public FilterField() {
    }
}
