package com.welneria.internal.gui;

import java.awt.Component;

/**
 * Reports invalid input at the component that holds it.
 */
public interface InvalidDataHandler {
    void invalidData(String message, Component component);
}
