/*
 * Base wizard page for the installation directory. It builds a titled panel with a directory-name
 * field and its help text, then calls hook methods that subclasses override to add directory
 * options, extra components, a different label or more summary rows. The directory loads from and
 * saves to the media file's install dir and has to be non-empty to validate. A sub-step button
 * below the content is visible only when the dialog has sub-steps for this page key.
 */
package com.install4j.jre.ui;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.internal.html.StringEscaper;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public abstract class InstallerOptionsStep extends MediaFileEditor {
    public static final String title = "Installer options";

    protected final static String pageKey = InstallerOptionsStep.class.getName();
    public static final String installDirFieldName = "installDirTextField";

    private JTextField installDirField;
    private JButton browseButton;

    protected InstallerOptionsStep(MediaFileWizard wizard) {
        this(wizard, true);
    }

    /**
     * With init set to false the subclass has to call initialize itself; otherwise no components
     * exist and later calls reach null fields.
     */
    protected InstallerOptionsStep(MediaFileWizard wizard, boolean init) {
        super(wizard, pageKey);
        if (init) {
            initialize();
        }
    }

    @Localizable
    protected abstract String getInstallDirHelpText();

    @Override
    public void updateVisibility() {
        // The button is only useful if there are sub-steps for this page
        browseButton.setVisible(!getDialog().getSubSteps(pageKey).isEmpty());
        super.updateVisibility();
    }

    @Override
    public boolean validate() {
        // This does not call super.validate, so only the directory check applies here; subclasses
        // add their own checks on top of this result.
        return validateNotEmpty(pageKey, installDirField, "Please enter the installation directory");
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        MediaInstallerConfig mediaInstallerConfig = getWizard().getMediaFile();
        installDirField.setText(mediaInstallerConfig.getInstallDir(false));
    }

    @Override
    public void saveSettings() {
        // Stores the field text as typed, without trimming.
        getWizard().getMediaFile().setInstallDir(installDirField.getText());
    }

    @Override
    public String getDisplayName() {
        return title;
    }

    @Override
    protected String getDescription() {
        return "Configure installer options";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        installDirField = new UndoableTextField();
        installDirField.setName(installDirFieldName);
        browseButton = createSubStepButton(pageKey);
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));

        // The order is the install-dir panel, then subclass extras, then the sub-step button on a
        // new row after a paragraph gap.
        panel.add(createInstallDirPanel(), "growx");
        addExtraComponents(panel);

        panel.add(browseButton, "newline para");

        return panel;
    }

    protected void addExtraComponents(JPanel panel) {
    }

    private JPanel createInstallDirPanel() {
        // The layout has two columns: the label in the first, and a second column that grows to
        // fit the field and its help.
        JPanel installDirPanel = createTitledPanel("Installation Directory", new MigLayout("insets 0, wrap", "[][grow]"));

        installDirPanel.add(new JLabel(getLabelText()));
        ComponentUtils.addWithHelp(createComponent(installDirField), "growx", installDirPanel, getInstallDirHelpText());
        addDirectoryOptions(installDirPanel);
        return installDirPanel;
    }

    protected String getLabelText() {
        return "Directory name:";
    }

    protected void addDirectoryOptions(JPanel installDirPanel) {
    }

    @Override
    public void writeSummary(PrintWriter p, MediaInstallerConfig mediaInstallerConfig) {
        List<String[]> list = new ArrayList<>();
        // The directory is HTML-escaped because the row goes into an HTML report table; rows from
        // subclasses come after it.
        list.add(new String[]{"Installation directory", StringEscaper.escape(mediaInstallerConfig.getInstallDir(false))});
        addSummary(list, mediaInstallerConfig);
        HtmlReport.writeTable(p, list);
    }

    protected void addSummary(List<String[]> list, MediaInstallerConfig mediaInstallerConfig) {
    }
}
