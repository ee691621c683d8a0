package com.welneria.internal.gui;

import javax.swing.JComboBox;

/** A combo box whose popup shows all items of a moderately long list without scrolling. */
public class ExtendedComboBox<E> extends JComboBox<E> {
    public ExtendedComboBox(E[] items) {
        super(items);
        setMaximumRowCount(Math.max(getMaximumRowCount(), Math.min(items.length, 20)));
    }
}
