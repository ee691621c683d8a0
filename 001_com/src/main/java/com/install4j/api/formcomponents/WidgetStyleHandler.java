package com.install4j.api.formcomponents;

import javax.swing.JComponent;

/**
 * Applies the widget style of a form to the components of a form component.
 */
public interface WidgetStyleHandler {
    void applyWidgetStyle(JComponent component);
}
