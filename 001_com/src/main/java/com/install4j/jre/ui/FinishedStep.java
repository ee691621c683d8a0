/*
 * Hidden final wizard page that reports the configuration is complete. Its OK button tells the
 * wizard to write its edits into the media file and then hides the dialog. Next is disabled, and
 * any other event goes to the parent.
 */
package com.install4j.jre.ui;

import com.welneria.internal.gui.MultiLineLabel;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class FinishedStep extends MediaFileEditor {
    public static final String title = "Finished";

    private final static String pageKey = FinishedStep.class.getName();

    public FinishedStep(MediaFileWizard wizard) {
        super(wizard, pageKey);
        initialize();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // updateMediaFile runs before the dialog is hidden, so the media file is updated by the
        // time the wizard disappears.
        if (e.getSource() == okButton) {
            ((MediaFileWizard) getDialog()).updateMediaFile();
            getDialog().setVisible(false);
        } else {
            super.actionPerformed(e);
        }
    }
    @Override
    protected String getDescription() {
        return "Finished";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // Next is disabled on this page, which leaves the relabelled OK button as the way to
        // finish.
        nextButton.setEnabled(false);
        okButton.setText("OK");
    }

    @Override
    public String getDisplayName() {
        return title;
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel p = new JPanel(new MigLayout("insets 0", "[grow]", "[]"));
        p.add(new MultiLineLabel("Your media file configuration is complete.\n" +
                "\n" +
                "To build the media file, go to the next step. " +
                "Alternatively, you can click on the build icon in the tool bar or choose " +
                "'Build' from the main menu.\n"), "growx");
        return p;
    }

    /**
     * Returns true in every case; callers decide how a hidden page is treated.
     */
    @Override
    public boolean isHidden() {
        return true;
    }
}
