package com.welneria.internal.gui;

import javax.swing.JComponent;

/**
 * Reports invalid input at the component that holds it.
 */
public interface InvalidDataHandler {
    void invalidData(String message, JComponent component);
}
