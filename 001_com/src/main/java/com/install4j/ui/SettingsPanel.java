/*
 * Icon-mode panel whose choice is stored in and read back from the global settings as the main
 * frame's icon mode; it adds no other behavior.
 */
package com.install4j.ui;

import com.welneria.internal.gui.IconModePanel;
import com.welneria.internal.util.IconMode;
import com.install4j.config.GlobalSettings;

import java.awt.event.ActionListener;

public class SettingsPanel extends IconModePanel implements ActionListener {
    @Override
    protected void saveIconMode(IconMode iconMode) {
        GlobalSettings.getInstance().setMainFrameIconMode(iconMode);
    }

    @Override
    protected IconMode loadIconMode() {
        return GlobalSettings.getInstance().getMainFrameIconMode();
    }
}
