package com.welneria.internal.gui;

/**
 * A field for a TCP port number.
 */
public class PortField extends IntegerTextField {
    public PortField(int columns) {
        super(columns);
    }
}
