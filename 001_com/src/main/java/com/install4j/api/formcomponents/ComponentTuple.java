package com.install4j.api.formcomponents;

import javax.swing.JComponent;

/**
 * The Swing components that a form component created on its form.
 */
public interface ComponentTuple {
    JComponent getLeftComponent();

    JComponent getCenterComponent();
}
