/*
 * Action that creates a new empty project, either in a new window or by replacing the project in
 * the current frame. The user picks the target in a dialog. Replacement only happens after the
 * frame confirms that it may close the current project, and the title is refreshed once the new
 * configuration is installed.
 */
package com.install4j.actions;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.SvgIcon;
import com.welneria.internal.gui.ToolBarAction;
import com.welneria.internal.gui.WindowTarget;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.config.ProjectConfig;
import com.install4j.ui.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class NewProjectAction extends ToolBarAction {
    private static final KeyStroke accelerator = KeyStroke.getKeyStroke(KeyEvent.VK_N, GuiConstants.SHORTCUT_MASK);
    private static final SvgIcon icon = Dialogs.loadSvgIcon("new_project.svg");

    private MainFrame project;

    public NewProjectAction(MainFrame project) {
        this.project = project;
        setLocalizedName("New Project");
        putValue(SHORT_DESCRIPTION, "Create a new project");
        icon.applyTo(this);
        putValue(ACCELERATOR_KEY, accelerator);
        putValue("toolbarText", new String[] {"New", "Project"});
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // NEW_WINDOW and CANCEL are passed as the two special options. Any other returned constant
        // falls through to reusing this window.
        WindowTarget windowTarget = Dialogs.showEnumDialog(project, "Open new project in new window?", null, WindowTarget.NEW_WINDOW, WindowTarget.CANCEL, JOptionPane.QUESTION_MESSAGE);
        if (windowTarget == WindowTarget.CANCEL) {
            return;
        } else if (windowTarget == WindowTarget.NEW_WINDOW) {
            // Passes null instead of a file path, and the current frame stays as it is.
            Install4JApplication.getInstance().openFile(null);
        } else if (project.confirmClose()) {
            try {
                ProjectConfig projectConfig = ProjectConfig.createHeader();
                project.setProject(projectConfig);
                // Runs after setProject so the title shows the new project.
                project.updateTitle();
            } catch (Exception e1) {
                // Failures while creating or installing the project are only printed to standard
                // error, and no dialog is shown.
                e1.printStackTrace(System.err);
            }
        }
    }
}
