package com.welneria.internal.validation;

import java.awt.Component;

/**
 * The page or panel a value is checked on: a failed check shows its message over getComponent
 * and activates the page under its name.
 */
public interface ValidationContext {
    String getName();

    Component getComponent();

    void activate(String name);
}
