package com.welneria.internal.gui.headers;

/**
 * Gives the description of a table column, for example for the header's tool tip.
 */
public interface ColumnTextSource {
    String getColumnDescription(int column);
}
