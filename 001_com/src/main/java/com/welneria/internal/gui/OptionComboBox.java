package com.welneria.internal.gui;

import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * A combo box for a fixed set of options, wrapped so forms deal with the selected option only.
 * The options show their toString.
 */
public class OptionComboBox<E> {
    private final JComboBox<E> comboBox;

    public OptionComboBox(E[] options) {
        comboBox = new JComboBox<>(options);
    }

    @SuppressWarnings("unchecked")
    public OptionComboBox(Collection<? extends E> options) {
        this((E[])options.toArray());
    }

    public JComboBox<E> getComboBox() {
        return comboBox;
    }

    public JComponent getComponent() {
        return comboBox;
    }

    public void setName(String name) {
        comboBox.setName(name);
    }

    public void setEnabled(boolean enabled) {
        comboBox.setEnabled(enabled);
    }

    @SuppressWarnings("unchecked")
    public E getSelectedValue() {
        return (E)comboBox.getSelectedItem();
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
        comboBox.setSelectedItem(value);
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

    /** Hears each change of the selected option. */
    public void addActionListener(ActionListener listener) {
        comboBox.addActionListener(listener);
    }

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
