/*
 * Action that starts the separate update checker process. UpdateChecker is configured with the
 * application instance before every launch. A dialog tells the user when another checker is
 * already running or when the launch throws an I/O error.
 */
package com.install4j.actions;

import com.welneria.internal.gui.ToolBarAction;
import com.welneria.internal.update.UpdateChecker;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.ui.MainFrame;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JOptionPane;

public class CheckUpdateAction extends ToolBarAction {
    private MainFrame project;

    public CheckUpdateAction(MainFrame project) {
        this.project = project;
        setLocalizedName("Check For Update");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        UpdateChecker.configure(Install4JApplication.getInstance());

        try {
            // A false return is reported as another checker already running. The extra system
            // property tells the started checker that the application launched it.
            if (!UpdateChecker.launch("5087", new String[]{"-Dinstall4j.launchedFromApplication=true"}, false, null)) {
                Dialogs.showInfoDialog(project, "Update checker cannot be started", "Another update checker is currently running. Please switch to the updater window.\n\nIf you cannot find an updater window, please wait a few seconds and try again.", JOptionPane.ERROR_MESSAGE);
            }
        } catch (IOException e1) {
            // The stack trace goes to standard error, and the dialog shows no detail beyond its
            // title.
            e1.printStackTrace();
            Dialogs.showInfoDialog(project, "There was an error launching the updater.", null, JOptionPane.ERROR_MESSAGE);
        }
    }
}
