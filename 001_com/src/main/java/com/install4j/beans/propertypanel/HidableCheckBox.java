/*
 * Dismissible message panel whose visibility is decided by the subclass. Each time it is added to
 * a component hierarchy it shows itself only if isHidden() returns false. After the superclass
 * handles an action, saveHidden() is called so the subclass can persist the state.
 */
package com.install4j.beans.propertypanel;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.DismissibleMessagePanel;

import java.awt.Insets;
import java.awt.event.ActionEvent;

import org.jetbrains.annotations.Nls;

public abstract class HidableCheckBox extends DismissibleMessagePanel {
    public HidableCheckBox(@Localizable @Nls String text) {
        super(text);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The panel is visible exactly when isHidden() returns false.
        setVisible(!isHidden());
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // The superclass handles the action first; saveHidden runs only afterwards.
        super.actionPerformed(e);
        saveHidden();
    }

    protected abstract boolean isHidden();
    protected abstract void saveHidden();

    @Override
    protected Insets getBorderInsets() {
        // Only a 5-pixel bottom inset; the other sides are zero.
        return new Insets(0,0,5,0);
    }


}
