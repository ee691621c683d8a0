/*
 * Action that asks the main frame to save the project under a new name; unlike the plain save
 * action it never disables itself and has no accelerator.
 */
package com.install4j.actions;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ToolBarAction;
import com.install4j.ui.MainFrame;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class SaveProjectAsAction extends ToolBarAction {
    /**
     * Both icon slots, the standard small icon and the "largeIcon" key, hold the same empty icon
     * from BorderUtils.
     */
    private static final Icon SMALL_ICON = BorderUtils.EMPTY_ICON;
    private static final Icon LARGE_ICON = BorderUtils.EMPTY_ICON;

    private MainFrame project;

    public SaveProjectAsAction(MainFrame mainFrame) {
        project = mainFrame;
        setLocalizedName("Save Project As");
        putValue(SHORT_DESCRIPTION, "Save the current project to disk under a different name");
        putValue(Action.SMALL_ICON, SMALL_ICON);
        putValue("largeIcon", LARGE_ICON);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Whatever file choice this triggers happens inside the main frame.
        project.saveProjectAs(true);
    }
}
