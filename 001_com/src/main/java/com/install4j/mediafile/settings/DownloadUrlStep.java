/*
 * Downloadable components step that also edits the HTTP download URL of the media file. load fills
 * the field from getDownloadURL(false), and applySelection stores the field text after the base
 * class has stored the scope and the checked IDs. The URL field is passed through wrapWithScope,
 * binding its enabled state to the button for the selected-only scope.
 */
package com.install4j.mediafile.settings;

import com.welneria.internal.gui.w.UndoableTextField;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DownloadUrlStep extends DownloadableComponentsStep {
    private static final String ID = DownloadUrlStep.class.getName();
    private JTextField urlField;

    public DownloadUrlStep(MediaFileWizard wizFrame) {
        super(wizFrame, ID);
    }

    @Override
    protected String getDownloadNote() {
        return "Downloadable components that are not statically included can be downloaded with a \"Download and install component\" action in an installer application.";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        urlField = new UndoableTextField();
    }

    @Override
    public void load() {
        super.load();
        MediaInstallerConfig mediaInstallerConfig = getWizard().getMediaFile();
        urlField.setText(mediaInstallerConfig.getDownloadURL(false));
    }

    @Override
    protected JPanel createPanel() {
        JPanel panel = super.createPanel();
        // "split" keeps the label and the field on one row, below the rows the base panel added.
        panel.add(new JLabel("HTTP download URL: "), "split");
        panel.add(wrapWithScope(wrapWithScope(urlField)), "growx");
        return panel;
    }

    @Override
    protected void applySelection(MediaInstallerConfig config, List<String> selectedIds) {
        // Scope and checked IDs are stored first, then the URL.
        super.applySelection(config, selectedIds);
        config.setDownloadURL(urlField.getText());
    }
}
