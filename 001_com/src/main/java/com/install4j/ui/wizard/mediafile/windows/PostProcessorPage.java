/*
 * Wizard page that configures an optional command run for each executable, plus a checkbox that
 * fails when the command returns an error code. Clicking the run checkbox reaches actionPerformed,
 * which calls updateEnabledState to enable or disable the command field and the fail checkbox
 * together. Settings move between these controls and the MediaInstallerConfig. Validation requires
 * a non-empty command only while the run checkbox is ticked. The launchersOnly flag given to the
 * constructor changes only the description text.
 */
package com.install4j.ui.wizard.mediafile.windows;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.internal.html.StringEscaper;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.ui.HtmlReport;
import com.install4j.codesigning.steps.CodeSigningStep;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.awt.event.ActionEvent;
import java.io.PrintWriter;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class PostProcessorPage extends MediaFileEditor {
    public static final String TITLE = "Executable processing";
    public static final String RUN_CHECKBOX_NAME = "runPostProcessorCheckBox";
    public static final String COMMAND_FIELD_NAME = "postProcessorTextField";
    public static final String FAIL_CHECKBOX_NAME = "failOnPostProcessorErrorCheckBox";
    private static final String CLASS_NAME = PostProcessorPage.class.getName();
    private JCheckBox postProcessorCheckBox;
    private JTextField commandField;
    private JCheckBox failOnErrorCheckBox;
    /**
     * Set once in the constructor before initPage; getDescription reads it.
     */
    private boolean launchersOnly;

    public PostProcessorPage(MediaFileWizard mediaFileWizard, boolean launchersOnly) {
        super(mediaFileWizard, CLASS_NAME);
        this.launchersOnly = launchersOnly;
        this.initPage();
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Only events from the run checkbox are handled here; all other events go to the
        // superclass so its own listeners keep working.
        if (ae.getSource() == this.postProcessorCheckBox) {
            this.updateEnabledState();
        } else {
            super.actionPerformed(ae);
        }

    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        MediaInstallerConfig config = this.getMediaFileModel().getInstallerConfig();
        this.postProcessorCheckBox.setSelected(config.isRunPostProcessor());
        this.commandField.setText(config.getPostProcessor(false));
        this.failOnErrorCheckBox.setSelected(config.isFailOnPostProcessorError());
        // Needed because Swing's setSelected fires no ActionEvent, so without this call the field
        // and fail checkbox would keep a stale enabled state after loading.
        this.updateEnabledState();
    }

    @Override
    public void saveSettings() {
        MediaInstallerConfig config = this.getMediaFileModel().getInstallerConfig();
        config.setRunPostProcessor(this.postProcessorCheckBox.isSelected());
        // The command is stored trimmed, matching the trim used in validatePage.
        config.setPostProcessor(this.commandField.getText().trim());
        config.setFailOnPostProcessorError(this.failOnErrorCheckBox.isSelected());
    }

    @Override
    public boolean validatePage() {
        if (!super.validatePage()) {
            return false;
        } else {
            // The command is required only when the run box is ticked; trimming makes a blank
            // entry such as "   " count as empty and fail.
            if (this.postProcessorCheckBox.isSelected()) {
                String postProcessor = this.commandField.getText().trim();
                if (postProcessor.isEmpty()) {
                    // The page is selected before the error is shown, so the message appears next
                    // to the command field.
                    this.selectPage(PostProcessorPage.CLASS_NAME);
                    this.showValidationError("Please enter the command run for each executable", this.commandField);
                    return false;
                }
            }

            return true;
        }
    }

    @Override
    public String getDisplayName() {
        return "Executable processing";
    }

    @Override
    protected String getDescription() {
        // With launchersOnly true the text reads "...for launchers"; with false it reads "...for
        // launchers and installer".
        return "Configure an executable processor for launchers" + (this.launchersOnly ? "" : " and installer");
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        this.postProcessorCheckBox = new JCheckBox("Run command for each executable: ");
        this.postProcessorCheckBox.setName("runPostProcessorCheckBox");
        this.commandField = new UndoableTextField();
        this.commandField.setName("postProcessorTextField");
        this.commandField.putClientProperty("showInsertFilePath", Boolean.TRUE);
        this.commandField.putClientProperty("showInsertDirectoryPath", Boolean.TRUE);
        this.failOnErrorCheckBox = new JCheckBox("Fail if the command returns an error code");
        this.failOnErrorCheckBox.setName("failOnPostProcessorErrorCheckBox");
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Registers this page as listener, routing run checkbox clicks into actionPerformed.
        this.postProcessorCheckBox.addActionListener(this);
    }

    private void updateEnabledState() {
        boolean enabled = this.postProcessorCheckBox.isSelected();
        this.commandField.setEnabled(enabled);
        this.failOnErrorCheckBox.setEnabled(enabled);
    }

    @Override
    protected JPanel createContentPanel() {
        // A single growing column; every component below takes its own row.
        JPanel contentPanel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
        contentPanel.add((new HintComponent("You can process executables to add any kind of modification like third-party licensing.<p>The post-processor will run before code signing.</p>")).getComponent(), "growx, wrap para");
        ComponentUtils.addWithHelp(this.postProcessorCheckBox, contentPanel, "The specified command is invoked for all executables:" + BorderUtils.htmlList("generated launchers", "the installer", "the uninstaller", "custom installer applications") + "<p>See the tool tip help next to the command line text field for a description of the variables that you can use in the command line.</p><p>Note that if multiple installers are built, this command will run concurrently multiple times. You can set the compiler variable <tt>sys.ext.compressorThreads=1</tt> to prevent that from happening.</p>");
        // The field is indented by the inherited GAP_LEFT under the checkbox, and its help text
        // comes from CodeSigningStep with "post-processed" as the wording.
        ComponentUtils.addWithHelp(this.decorateField(this.commandField), "growx, gapleft " + GAP_LEFT, contentPanel, CodeSigningStep.getSigningCommandHelp("post-processed"));
        // The $EXECUTABLE hint is linked to the command field through enableWith.
        contentPanel.add(BorderUtils.enableWith(new HintComponent("Use <tt>$EXECUTABLE</tt> for the full path to the processed executable"), this.commandField), "gapleft " + GAP_LEFT);
        contentPanel.add(this.failOnErrorCheckBox, "newline unrel, gapleft " + GAP_LEFT);
        return contentPanel;
    }

    @Override
    public void writeSummary(PrintWriter out, MediaInstallerConfig mediaInstallerFile) {
        // When the run flag is off, the first row shows an unchecked box instead of the command;
        // when it is on, the command is HTML-escaped because user text goes into the report. The
        // fail row is always present.
        String[][] values = new String[][]{{"Run command for each executable", mediaInstallerFile.isRunPostProcessor() ? StringEscaper.escape(mediaInstallerFile.getPostProcessor(false)) : HtmlReport.checkBoxHtml(false)}, {"Fail if command returns an error code", HtmlReport.checkBoxHtml(mediaInstallerFile.isFailOnPostProcessorError())}};
        HtmlReport.writeTable(out, values);
    }
}
