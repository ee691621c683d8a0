package com.welneria.internal.gui;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** Puts a decoration (like a small edit button) to the right of an editor component. */
public final class ComponentDecorator {
    private ComponentDecorator() {
    }

    public static JPanel decorate(JComponent component, JComponent decoration) {
        return ComponentUtil.combine(component, decoration);
    }
}
