/*
 * Edits the per-media-file auto-update settings: an AutoUpdatePanel that overrides the global
 * options, and an optional comma-separated list of legacy media file IDs gated by a check box.
 * load copies the media file's options entry, flag and ID text into the controls, and save writes
 * the flag and text back. Check box clicks go through actionPerformed so the text field is enabled
 * only while it is checked. Validation errors from the panel bring this step to the front before
 * they are shown. The step is complete only when both the base step and the panel accept their
 * input.
 */
package com.install4j.mediafile.settings;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.w.UndoableTextField;
import com.install4j.autoupdate.options.AutoUpdatePanel;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.dialog.FrameProvider;
import com.install4j.dialog.ValidationErrorListener;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class AutoUpdateOptionsStep extends BaseConfigStep implements ValidationErrorListener, FrameProvider {

    public static final String TITLE = "Auto-update options";
    /**
     * Names assigned with setName, so these controls can be found by name.
     */
    public static final String LEGACY_MEDIA_PANEL_NAME = "legacyMediaFilesPanel";
    public static final String LEGACY_IDS_CHECKBOX_NAME = "legacyIdsCheckBox";
    public static final String LEGACY_IDS_TEXTFIELD_NAME = "legacyIdsTextField";
    /**
     * The class name serves as the step ID passed to the base constructor.
     */
    private static final String ID = AutoUpdateOptionsStep.class.getName();

    /**
     * Receives this step as both its validation error listener and its frame provider.
     */
    private AutoUpdatePanel overrideOptions;
    private JCheckBox legacyIdsCheckBox;
    private JTextField legacyIdsField;

    public AutoUpdateOptionsStep(MediaFileWizard wizFrame) {
        super(wizFrame, ID);
        init();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only check box events are handled here; all others go to the base step.
        if (e.getSource() == legacyIdsCheckBox) {
            updateLegacyFieldState();
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    public void validationError(String message, JComponent source) {
        // bring this step to the front before reporting the error
        if (!isShowing()) {
            selectStep(getName());
        }
        showValidationError(message, source);
    }

    @Override
    protected JPanel createPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow, fill]"));

        panel.add(createOverridePanel());
        panel.add(createLegacyMediaPanel());

        return panel;
    }

    private JPanel createOverridePanel() {
        JPanel panel = BorderUtils.createTitledPanel("Override Global Options");
        panel.setLayout(new MigLayout("insets 0, wrap", "[grow]"));
        HintComponent hintLabel = new HintComponent("These settings override the global configuration on the \"Installer->Auto Update Options\" step.");
        panel.add(hintLabel, "growx, wrap para");
        panel.add(overrideOptions, "growx");
        return panel;
    }

    private JPanel createLegacyMediaPanel() {
        JPanel panel = BorderUtils.createTitledPanel("Legacy Media Files");
        panel.setName(LEGACY_MEDIA_PANEL_NAME);
        // Two columns: the check box, then a growing text field.
        panel.setLayout(new MigLayout("insets 0, wrap", "[][grow]"));

        // comma separated list of ids
        ComponentUtils.addCheckBoxRow(legacyIdsCheckBox, legacyIdsField, "growx", panel,
                "IDs of discontinued media files, separated by commas.<p>" +
                        "For each ID, an update descriptor entry that mirrors that of the current media file will be added to <tt>updates.xml</tt> so that old auto-updaters will download the current media file.</p>");

        return panel;
    }

    @Override
    public String getDisplayName() {
        return TITLE;
    }

    @Override
    protected String getActionCaption() {
        return "Customize options for auto-updaters";
    }

    @Override
    public void load() {
        super.load();
        MediaInstallerConfig mediaInstallerConfig = getWizard().getMediaFile();
        overrideOptions.setEntry(mediaInstallerConfig.getAutoUpdateOptions());
        legacyIdsCheckBox.setSelected(mediaInstallerConfig.isUseLegacyMediaFileIds());
        legacyIdsField.setText(mediaInstallerConfig.getLegacyMediaFileIds());
        // Needed after setSelected, which fires no action event, so the field's enabled state
        // would otherwise stay at its old value.
        updateLegacyFieldState();
    }

    @Override
    public void save() {
        super.save();
        MediaInstallerConfig mediaInstallerConfig = getWizard().getMediaFile();
        mediaInstallerConfig.setUseLegacyMediaFileIds(legacyIdsCheckBox.isSelected());
        // The text is saved even while the box is unchecked, so the IDs survive turning the option
        // off and on again.
        mediaInstallerConfig.setLegacyMediaFileIds(legacyIdsField.getText());
    }

    @Override
    public boolean isComplete() {
        // The panel's input check runs only when the base step is complete.
        return super.isComplete() && overrideOptions.isInputValid();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        overrideOptions = new AutoUpdatePanel(false, this, this, null, getFrame(), getFrame());
        legacyIdsCheckBox = new JCheckBox("IDs of legacy media files:");
        legacyIdsCheckBox.setName(LEGACY_IDS_CHECKBOX_NAME);
        legacyIdsField = new UndoableTextField();
        legacyIdsField.setName(LEGACY_IDS_TEXTFIELD_NAME);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Only the check box gets a listener; the text field is read in save.
        legacyIdsCheckBox.addActionListener(this);
    }

    private void updateLegacyFieldState() {
        legacyIdsField.setEnabled(legacyIdsCheckBox.isSelected());
    }

    @Override
    public void writeDocumentation(PrintWriter w, MediaInstallerConfig mediaFile) {
        // The legacy row is built first and handed to writeSummary with the writer, so it is
        // written together with the auto-update rows rather than by this method.
        List<String[]> rows = new ArrayList<>();

        // optionalValue gets the flag and the ID text together.
        rows.add(new String[]{
                "Legacy media file IDs", HtmlReport.optionalValue(mediaFile.isUseLegacyMediaFileIds(), mediaFile.getLegacyMediaFileIds())
        });

        var settings = mediaFile.getAutoUpdateOptions();
        settings.writeSummary(w, rows);
    }
}
