/*
 * Action that shows the license key entry over the frame passed in. It creates a new controller on
 * every trigger and casts the BaseFrame to Window so it can serve as the owner.
 */
package com.install4j.actions;

import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.ToolBarAction;
import com.melmedor.license.LicenseController;

import java.awt.Window;
import java.awt.event.ActionEvent;

public class LicenseKeyAction extends ToolBarAction {
    private BaseFrame window;

    public LicenseKeyAction(BaseFrame window) {
        this.window = window;
        setLocalizedName("Enter License Key");
        Icons.KEY_ICON.applyTo(this);
        putValue(SHORT_DESCRIPTION, "Enter your license key for install4j");
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        new LicenseController().showOver((Window) window);
    }

}
