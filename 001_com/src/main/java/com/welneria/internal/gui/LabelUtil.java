package com.welneria.internal.gui;

import java.awt.Component;

import javax.swing.JLabel;

/** Ties a label to its field: the label follows the field's enabled state and focuses it. */
public final class LabelUtil {
    private LabelUtil() {
    }

    public static JLabel attachLabel(JLabel label, Component field) {
        label.setLabelFor(field);
        label.setEnabled(field.isEnabled());
        field.addPropertyChangeListener("enabled", e -> label.setEnabled(field.isEnabled()));
        return label;
    }
}
