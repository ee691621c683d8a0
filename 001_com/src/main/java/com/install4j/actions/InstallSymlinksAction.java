/*
 * Action that installs symbolic links for the command line tools by launching a helper application
 * and waiting for it behind a progress display. The helper's exit code decides whether a success
 * or an error dialog appears. Any exception from the launch is shown in a dialog together with its
 * message.
 */
package com.install4j.actions;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ProgressRunner;
import com.welneria.internal.gui.ToolBarAction;
import com.welneria.internal.util.ExitCodeHolder;
import com.install4j.Dialogs;
import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.ui.MainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class InstallSymlinksAction extends ToolBarAction {

    private MainFrame project;

    public InstallSymlinksAction(MainFrame project) {
        this.project = project;
        setLocalizedName("Install Symbolic Links For Command Line Tools");
        putValue(SHORT_DESCRIPTION, "Install symbolic links for all command line tools to /usr/local/bin");
        putValue(SMALL_ICON, BorderUtils.DEFAULT_ICON);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // runWithProgress returns the lambda's boolean. The lambda runs the helper and reports
            // whether it exited with code zero.
            boolean success = ProgressRunner.runWithProgress(() -> {
                // A holder is needed because the anonymous callback and the lambda can only
                // capture effectively final locals, so the exit code cannot be assigned to a local
                // variable.
                ExitCodeHolder exitCodeHolder = new ExitCodeHolder();
                // The exit code is read right after this call returns, so the result depends on
                // the exited callback having run by then.
                ApplicationLauncher.launchApplication(
                        "7716",
                        null,
                        true,
                        new ApplicationLauncher.Callback() {
                            public void exited(int exitCode) {
                                exitCodeHolder.setExitCode(exitCode);
                            }

                            public void prepareShutdown() {
                            }
                        }
                );
                // Zero counts as success, and any other code shows the error dialog. For example,
                // exit code 1 leads to the "Error" dialog, not to an exception.
                return exitCodeHolder.getExitCode() == 0;
            }, "Installing symbolic links ...", project);
            if (success) {
                Dialogs.showInfoDialog(project, "Success", "The symbolic links were installed successfully to /usr/local/bin.", JOptionPane.INFORMATION_MESSAGE);
            } else {
                Dialogs.showInfoDialog(project, "Error", "There was an error while installing the symbolic links.", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e1) {
            Dialogs.showInfoDialog(project, "Error launching helper process", "The helper process for installing symbolic links could not be launched.\n\nThe error message was: "+e1.getMessage(), JOptionPane.ERROR_MESSAGE);
        }
    }
}
