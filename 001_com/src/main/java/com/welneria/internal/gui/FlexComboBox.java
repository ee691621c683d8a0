/*
 * Extends the enhanced combo box so that its minimum width is always reported as zero, which lets
 * layouts shrink it completely; its preferred size and the minimum height stay as the superclass
 * computes them.
 */
package com.welneria.internal.gui;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;

/**
 * A combo box that can be resized to a zero width.
 */
public class FlexComboBox<E> extends EnhancedComboBox<E> {
    public FlexComboBox(ComboBoxModel<E> aModel) {
        super(aModel);
    }

    public FlexComboBox(E[] items) {
        super(items);
    }

    public FlexComboBox(Vector<E> items) {
        super(items);
    }

    public FlexComboBox() {
    }

    @Override
    public Dimension getMinimumSize() {
        Dimension size = super.getMinimumSize();
        size.width = 0;
        return size;
    }
}
