/*
 * Variant of the open action that starts the chooser in a sample directory. If that directory does
 * not exist when the action is triggered, the bundled samples are first copied into the user
 * samples directory behind a progress display, and then the usual chooser is shown. Chosen
 * directories are not stored anywhere.
 */
package com.install4j.actions;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ProgressRunner;
import com.welneria.internal.io.ExcludeMatcher;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.ui.MainFrame;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class OpenSampleProjectAction extends FileOpenAction {

    private File sampleDirectory;

    /**
     * sampleDirectory is assigned only after the superclass constructor returns. That is fine
     * because it is read only when the action runs.
     */
    public OpenSampleProjectAction(MainFrame project, File sampleDirectory) {
        super(project);
        this.sampleDirectory = sampleDirectory;
    }

    @Override
    protected String getActionName() {
        return "Open Sample Project";
    }

    @Override
    protected String getDescription() {
        return "Open a sample project";
    }

    @Override
    protected Icon getSmallIcon() {
        return BorderUtils.DEFAULT_ICON;
    }

    @Override
    protected Icon getLargeIcon() {
        return null;
    }

    @Override
    protected File getInitialDirectory() {
        return sampleDirectory;
    }

    @Override
    protected void setLastDirectory(String directory) {

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The existence check uses the field, while the copy's source and target come from the
        // application instance.
        if (!sampleDirectory.exists()) {
            try {
                ProgressRunner.runWithProgress(() -> {
                    File src = Install4JApplication.getInstance().getSamplesDir();
                    File dest = Install4JApplication.getInstance().getUserSamplesDir();
                    // mkdirs also returns false when the directory already exists, so the copy
                    // only goes into a directory that was newly created here.
                    if (!dest.mkdirs()) {
                        throw new IOException("Cannot create directory " + dest);
                    }
                    ExcludeMatcher.copyDirectory(src, dest, true);
                    return null;
                }, "Installing sample projects ...", getProject());
            } catch (Exception e1) {
                Dialogs.showInfoDialog(getProject(), "Error installing sample project", "There was an error while installing the sample projects.\n\nThe error message was: "+e1.getMessage(), JOptionPane.ERROR_MESSAGE);
            }

        }
        // Runs in every case, including after a failed copy.
        super.actionPerformed(e);
    }
}
