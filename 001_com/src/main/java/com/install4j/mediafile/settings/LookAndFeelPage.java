/*
 * Lets a media file override the project's Look and Feel settings. A checkbox turns the override
 * on, and an embedded settings panel edits the media file's own settings; the panel is enabled
 * only while the box is ticked. loadSettings fills the panel and the checkbox from the media file,
 * and saveSettings stores the checkbox state. Validation runs the panel's checks with this page as
 * the error listener, and that listener brings the page to the front before it shows an error. The
 * report hands the override flag row to the settings' own summary writer.
 */
package com.install4j.mediafile.settings;

import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.HintComponent;
import com.install4j.ui.views.dialog.laf.LookAndFeelSettingsPanel;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.dialog.ValidationErrorListener;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.config.panels.LookAndFeelPanel;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class LookAndFeelPage extends BaseConfigStep implements ValidationErrorListener {

    public static final String TITLE = "Look & Feel";
    /**
     * Component name given to the checkbox with setName, so the control can be found by name.
     */
    public static final String CHECKBOX_NAME = "overrideCheckBox";

    private static final String pageName = LookAndFeelPage.class.getName();

    private JCheckBox overrideCheckBox;
    /**
     * Reads its settings through a supplier, so it always works on the wizard's current media file
     * rather than on one captured when it was created.
     */
    private LookAndFeelSettingsPanel lookAndFeelEditor;

    public LookAndFeelPage(MediaFileWizard wizard) {
        super(wizard, pageName);
        init();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Only checkbox clicks are handled here; all other actions go to the base step.
        if (event.getSource() == overrideCheckBox) {
            updateEnabledState();
        } else {
            super.actionPerformed(event);
        }
    }

    public void validationError(String message, JComponent component) {
        // Validation can fail while another page is visible, so the wizard first switches to this
        // page and then shows the error next to the offending component.
        if (!isShowing()) {
            showPage(getName());
        }
        showError(message, component);
    }

    @Override
    protected JPanel createPanel() {
        String layout = "insets 0, wrap";
        JPanel panel = new JPanel(new MigLayout(layout, "[grow]"));
        panel.add(new HintComponent("In this step, you can override the global configuration " +
                "on the \"" + LookAndFeelPanel.LOCALIZED_TITLE + "\" step."),
                "growx, wrap para");

        panel.add(overrideCheckBox);
        panel.add(lookAndFeelEditor, "growx, gapleft " + ButtonSizes.GAP);
        return panel;
    }

    @Override
    public String getDisplayName() {
        return TITLE;
    }

    @Override
    protected String getDescription() {
        return "Override Look & Feel for installer applications ";
    }

    @Override
    public void loadSettings() {
        super.loadSettings();

        MediaInstallerConfig mediaFile = getWizard().getMediaFile();
        // The editor loads before the checkbox is set, and updateEnabledState runs last so the
        // panel's enabled state matches the loaded flag.
        lookAndFeelEditor.loadFromConfig();
        overrideCheckBox.setSelected(mediaFile.isOverrideLaf());

        updateEnabledState();
    }

    @Override
    public void saveSettings() {
        super.saveSettings();
        MediaInstallerConfig mediaFile = getWizard().getMediaFile();
        // Only the override flag is stored on the media file here.
        mediaFile.setOverrideLaf(overrideCheckBox.isSelected());
    }

    @Override
    public boolean isInputValid() {
        // Short-circuits, so the panel is validated only when the base checks pass; it is then
        // validated whether or not the override box is ticked.
        return super.isInputValid() && lookAndFeelEditor.validate(this);
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        lookAndFeelEditor = new LookAndFeelSettingsPanel(getFrame(), () -> getWizard().getMediaFile().getLafSettings(), null);

        overrideCheckBox = new JCheckBox("Override project Look And Feel settings");
        overrideCheckBox.setName(CHECKBOX_NAME);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Clicks reach actionPerformed, which updates the panel's enabled state.
        overrideCheckBox.addActionListener(this);
    }

    private void updateEnabledState() {
        lookAndFeelEditor.setEnabled(overrideCheckBox.isSelected());
    }

    @Override
    public void exportReport(PrintWriter report, MediaInstallerConfig mediaFile) {
        List<String[]> rows = new ArrayList<>();
        // The first row holds the flag as checkbox HTML. The list and the report writer are then
        // passed to the settings' summary method, and this method writes nothing itself.
        rows.add(new String[] {"Override Look And Feel", HtmlReport.checkBoxHtml(mediaFile.isOverrideLaf())});

        mediaFile.getLafSettings().writeSummaryRows(report, rows);
    }
}
