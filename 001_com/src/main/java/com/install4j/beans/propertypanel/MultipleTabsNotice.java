/*
 * Dismissable notice that tells the user a configuration spans several tabs. Whether it is hidden
 * is read from the global showMultipleTabsNotice setting, and dismissing it writes that setting.
 */
package com.install4j.beans.propertypanel;

import com.install4j.config.GlobalSettings;
import com.install4j.config.beans.ConfigType;

public class MultipleTabsNotice extends HidableCheckBox {

    public MultipleTabsNotice(ConfigType configType, boolean forGroup) {
        // With forGroup the word " group" follows the type label, e.g. label X gives "this X
        // group".
        super("There are <b>multiple tabs</b> for the configuration of this " + configType.getLabel(false) + (forGroup ? " group" : "") + ". " +
                "Please click on the tab buttons below to see all configuration options.");
    }

    @Override
    protected boolean isHidden() {
        return !GlobalSettings.getInstance().isShowMultipleTabsNotice();
    }

    @Override
    protected void saveHidden() {
        // Hiding is one-way: only false is ever written here.
        GlobalSettings.getInstance().setShowMultipleTabsNotice(false);
    }
}
