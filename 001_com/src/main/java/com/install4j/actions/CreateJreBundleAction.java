/*
 * Action labelled for creating a JRE bundle. When triggered, it casts the main frame to a Window
 * and passes it to the frame's own attachWindow method.
 */
package com.install4j.actions;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ToolBarAction;
import com.install4j.ui.MainFrame;

import java.awt.Window;
import java.awt.event.ActionEvent;

public class CreateJreBundleAction extends ToolBarAction {
    private MainFrame project;

    public CreateJreBundleAction(MainFrame project) {
        this.project = project;
        setLocalizedName("Create a JRE Bundle");
        putValue(SMALL_ICON, BorderUtils.DEFAULT_ICON);
        putValue(SHORT_DESCRIPTION, "Create a JRE bundle from an existing JRE");
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast throws ClassCastException if the MainFrame instance is not a Window at run
        // time.
        project.attachWindow((Window) project);
    }
}
