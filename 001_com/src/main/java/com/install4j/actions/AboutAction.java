/*
 * Menu and toolbar action that opens the about dialog over the main frame it was given. Name, icon
 * and tooltip are set once in the constructor, and each trigger builds and shows a new dialog.
 */
package com.install4j.actions;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ToolBarAction;
import com.install4j.ui.AboutDialog;
import com.install4j.ui.MainFrame;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Holds the frame only so it can act as the dialog's owner; nothing else in this class reads it.
 */
public class AboutAction extends ToolBarAction {
    private static final Icon icon = BorderUtils.DEFAULT_ICON;

    private MainFrame project;

    public AboutAction(MainFrame project) {
        this.project = project;
        setLocalizedName("About install4j");
        putValue(SMALL_ICON, icon);
        putValue(SHORT_DESCRIPTION, "Displays information about install4j");
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        new AboutDialog(project).setVisible(true);
    }
}
