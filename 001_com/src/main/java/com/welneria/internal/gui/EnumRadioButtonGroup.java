/*
 * Specializes EnumButtonGroup so the enum constants passed in as a set or array are shown as
 * JRadioButton instances. createButton delegates to createRadioButton, which subclasses can
 * override to customize each button. getButton and getButtons hand the buttons back typed as radio
 * buttons.
 */
package com.welneria.internal.gui;

import java.util.Collection;
import java.util.EnumSet;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;

public class EnumRadioButtonGroup<E extends Enum<E>> extends EnumButtonGroup<E,AbstractButton,JRadioButton> {

    public EnumRadioButtonGroup(EnumSet<E> items) {
        super(items);
    }

    public EnumRadioButtonGroup(E[] items) {
        super(items);
    }

    @Override
    protected Class<? extends JRadioButton> buttonType() {
        return JRadioButton.class;
    }

    public Collection<JRadioButton> getButtons() {
        return allButtons();
    }

    public JRadioButton getButton(E s) {
        return (JRadioButton) buttonFor(s);
    }

    protected JRadioButton createRadioButton() {
        return new JRadioButton();
    }

    @Override
    protected AbstractButton createButton() {
        return createRadioButton();
    }

}
