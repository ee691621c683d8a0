package com.welneria.internal.gui.values;

/**
 * Something that holds a text value that can be read and changed.
 */
public interface ValueHolder {
    String getValue();

    void setValue(String value);
}
