/*
 * Specializes EnumButtonGroup to plain JToggleButton instances, one per given enum constant, built
 * through the overridable createToggleButton hook.
 */
package com.welneria.internal.gui;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

public class EnumToggleButtonGroup<E extends Enum<E>> extends EnumButtonGroup<E,AbstractButton,JToggleButton> {

    public EnumToggleButtonGroup(E[] items) {
        super(items);
    }

    @Override
    protected Class<? extends JToggleButton> buttonType() {
        return JToggleButton.class;
    }

    protected JToggleButton createToggleButton() {
        return new JToggleButton();
    }

    @Override
    protected AbstractButton createButton() {
        return createToggleButton();
    }
}
