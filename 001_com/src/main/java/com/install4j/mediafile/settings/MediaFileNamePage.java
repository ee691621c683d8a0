/*
 * Lets a media file either keep the standard media file name or use a custom one. The name is
 * stored as a single string on the media file, and a blank value means the standard name. Two
 * radio buttons choose the mode, the text field is enabled only in custom mode, and a copy button
 * fills the field with the project's media file name pattern. loadSettings derives the mode from
 * the stored name, saveSettings writes the trimmed custom name or an empty string, and the report
 * shows either the custom name or an unticked box.
 */
package com.install4j.mediafile.settings;

import com.welneria.internal.html.StringEscaper;
import com.welneria.internal.gui.ComponentUtil;
import com.welneria.internal.gui.FieldButtonPanels;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.w.UndoableTextField;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.awt.event.ActionEvent;
import java.io.PrintWriter;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class MediaFileNamePage extends BaseConfigStep {

    public static final String TITLE = "Media file name";
    /**
     * Public names that are given to the controls with setName, so the controls can be located by
     * component name.
     */
    public static final String STANDARD_BUTTON_NAME = "standardRadioButton";
    public static final String CUSTOM_BUTTON_NAME = "customRadioButton";
    public static final String FILE_NAME_FIELD_NAME = "fileNameTextField";

    private static final String pageName = MediaFileNamePage.class.getName();

    private JRadioButton standardButton;
    private JRadioButton customButton;
    private ButtonGroup buttonGroup;
    private JTextField fileNameField;
    private JButton copyDefaultButton;

    public MediaFileNamePage(MediaFileWizard wizard) {
        super(wizard, pageName);
        init();
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Either radio button toggles the field's enabled state, and the button group keeps only
        // one of them selected.
        if (source == standardButton || source == customButton) {
            updateFieldEnabled();
        } else if (source == copyDefaultButton) {
            copyDefaultName();
        } else {
            super.actionPerformed(event);
        }
    }

    @Override
    public boolean isInputValid() {
        // Standard mode needs no input, so the field is checked only in custom mode.
        return standardButton.isSelected() || requireField(pageName, fileNameField, "Please enter the media file name");
    }

    @Override
    public void loadSettings() {
        super.loadSettings();

        String mediaFileName = getWizard().getMediaFile().getMediaFileName(false);
        // A stored name made only of whitespace counts as unset: "  " selects Standard, while
        // "setup.exe" selects Custom.
        if (!mediaFileName.trim().isEmpty()) {
            customButton.setSelected(true);
        } else {
            standardButton.setSelected(true);
        }

        // The field shows the stored text in either mode, so a later switch to Custom starts from
        // that text.
        fileNameField.setText(mediaFileName);

        updateFieldEnabled();
    }

    @Override
    public void saveSettings() {
        MediaInstallerConfig mediaFile = getWizard().getMediaFile();
        // Custom text is trimmed before it is stored, so " app " becomes "app". Standard mode
        // stores an empty string, the same blank value that loadSettings maps back to Standard.
        if (customButton.isSelected()) {
            mediaFile.setMediaFileName(fileNameField.getText().trim());
        } else {
            mediaFile.setMediaFileName("");
        }
    }

    @Override
    public String getDisplayName() {
        return TITLE;
    }

    @Override
    protected String getDescription() {
        return "Customize name for media file";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        standardButton = new JRadioButton("Standard name");
        standardButton.setName(STANDARD_BUTTON_NAME);

        customButton = new JRadioButton("Custom name");
        customButton.setName(CUSTOM_BUTTON_NAME);

        // The group makes the two buttons mutually exclusive; neither is selected until
        // loadSettings picks one.
        buttonGroup = new ButtonGroup();
        buttonGroup.add(standardButton);
        buttonGroup.add(customButton);

        fileNameField = new UndoableTextField();
        fileNameField.setName(FILE_NAME_FIELD_NAME);

        copyDefaultButton = new JButton("Copy Default");
        ComponentUtil.attach(copyDefaultButton, fileNameField);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        standardButton.addActionListener(this);
        customButton.addActionListener(this);
        copyDefaultButton.addActionListener(this);
    }

    @Override
    protected JPanel createPanel() {
        String layout = "[grow]";

        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", layout));
        panel.add(new HintComponent("You can override the name of the media file that was defined in the " +
                "general settings step of install4j. If unsure, choose the standard name option."), "growx, wrap para");
        panel.add(standardButton);
        panel.add(customButton);
        // The field and the copy button share one row, indented under the radio buttons.
        panel.add(FieldButtonPanels.combine(wrapField(fileNameField), copyDefaultButton), "growx, gapleft " + GAP_SIZE);

        return panel;
    }

    private void updateFieldEnabled() {
        // Runs after loading and on each radio click; in Standard mode the field is disabled but
        // keeps its text.
        fileNameField.setEnabled(customButton.isSelected());
    }

    @Override
    public void exportReport(PrintWriter report, MediaInstallerConfig mediaFile) {
        String overrideName;
        // Uses the same blank test as loadSettings, so the report agrees with the page: a blank
        // name is reported as an unticked override.
        if (!mediaFile.getMediaFileName(false).trim().isEmpty()) {
            // Escaped because the name is placed in an HTML table cell.
            overrideName = StringEscaper.escape(mediaFile.getMediaFileName(false));
        } else {
            overrideName = HtmlReport.checkBoxHtml(false);
        }

        HtmlReport.writeTable(report, new String[][] {
                {"Override media file name", overrideName},
        });
    }

    private void copyDefaultName() {
        // Overwrites whatever is in the field without changing the mode; the pattern comes from
        // the project's application settings.
        fileNameField.setText(getProjectConfig().getApplicationSettings().getMediaFilePattern(false));
    }
}
