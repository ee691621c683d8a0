/*
 * Action that asks the main frame to show its settings dialog. It carries only a name, the default
 * icon and a tooltip, with no shortcut or toolbar label.
 */
package com.install4j.actions;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ToolBarAction;
import com.install4j.ui.MainFrame;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class PreferencesAction extends ToolBarAction {
    private static final Icon icon = BorderUtils.DEFAULT_ICON;

    private MainFrame project;

    public PreferencesAction(MainFrame project) {
        this.project = project;
        setLocalizedName("Preferences");
        putValue(SMALL_ICON, icon);
        putValue(SHORT_DESCRIPTION, "Preferences for install4j");
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        project.showSettingsDialog();
    }

}
