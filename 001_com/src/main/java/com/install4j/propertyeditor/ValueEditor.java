package com.install4j.propertyeditor;

import com.jidesoft.grid.Property;

/**
 * Dialog editors get the property first, then the value. getEditedValue is read after the dialog closes
 * unless it was canceled.
 */
public interface ValueEditor {

    void setProperty(Property property);

    void setValue(Object value);

    Object getEditedValue();
}
