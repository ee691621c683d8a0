package com.welneria.internal.gui;

import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * A combo box for a fixed set of options, with typed access to the selected option. The options
 * show their toString.
 */
public class OptionComboBox<E> extends JComboBox<E> {

    @SafeVarargs
    public OptionComboBox(E... options) {
        super(options);
    }

    @SuppressWarnings("unchecked")
    public OptionComboBox(Collection<? extends E> options) {
        this((E[]) options.toArray());
    }

    public JComboBox<E> getComboBox() {
        return this;
    }

    public JComponent getComponent() {
        return this;
    }

    /** The text of the selected option, for showing it as a label when there is nothing to choose. */
    public String getLabel() {
        Object selected = getSelectedItem();
        return selected == null ? "" : selected.toString();
    }

    @SuppressWarnings("unchecked")
    public E getSelectedValue() {
        return (E) getSelectedItem();
    }

    public E getSelected() {
        return getSelectedValue();
    }

    public E getValue() {
        return getSelectedValue();
    }

    public E getSelectedOption() {
        return getSelectedValue();
    }

    public void setSelectedValue(E value) {
        setSelectedItem(value);
    }

    public void setSelected(E value) {
        setSelectedValue(value);
    }

    public void setValue(E value) {
        setSelectedValue(value);
    }

    public void setSelectedOption(E value) {
        setSelectedValue(value);
    }

    public void select(E value) {
        setSelectedValue(value);
    }

    /** Hears each change of the selected option. */
    public void addSelectionListener(ActionListener listener) {
        addActionListener(listener);
    }

    public void addSelectionHandler(ActionListener listener) {
        addActionListener(listener);
    }

    public void addOptionListener(ActionListener listener) {
        addActionListener(listener);
    }
}
