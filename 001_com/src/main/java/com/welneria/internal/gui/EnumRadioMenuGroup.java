/*
 * Specializes EnumButtonGroup to JRadioButtonMenuItem entries for the given enum constants, built
 * through the overridable createRadioMenuItem hook, and can place them into a popup menu.
 */
package com.welneria.internal.gui;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class EnumRadioMenuGroup<E extends Enum<E>> extends EnumButtonGroup<E,AbstractButton,JRadioButtonMenuItem> {

    public EnumRadioMenuGroup(E[] items) {
        super(items);
    }

    @Override
    protected Class<? extends JRadioButtonMenuItem> buttonType() {
        return JRadioButtonMenuItem.class;
    }

    protected JRadioButtonMenuItem createRadioMenuItem() {
        return new JRadioButtonMenuItem();
    }

    /**
     * Adds each inherited button in the order the buttons collection yields them; the cast holds
     * while createRadioMenuItem returns menu items.
     */
    public void addItemsTo(JPopupMenu menu) {
        for (AbstractButton button : buttons) {
            menu.add((JRadioButtonMenuItem) button);
        }
    }

    @Override
    protected AbstractButton createButton() {
        return createRadioMenuItem();
    }

}
