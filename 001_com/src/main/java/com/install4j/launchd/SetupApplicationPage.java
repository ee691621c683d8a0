/*
 * Extends the launcher page with a titled section that optionally names a setup application from
 * the project's installer applications. Each override calls the LauncherPage version first and
 * then handles the setup fields on the same media file, cast to MacOsBundleFile. The installer
 * chooser and the new process check box are tied to the setup check box. Validation and the
 * summary treat them as relevant only while that box is ticked.
 */
package com.install4j.launchd;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.html.StringEscaper;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.service.MacOsBundleFile;
import com.install4j.ui.HtmlReport;
import com.install4j.dialog.InstallerComboBox;
import com.install4j.editor.application.ScreensAndActionsStep;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SetupApplicationPage extends LauncherPage {
    private JCheckBox setupAppCheckBox;
    private InstallerComboBox setupAppChooser;
    private JCheckBox launchNewProcessCheckBox;

    public SetupApplicationPage(MediaFileWizard wizard) {
        super(wizard);
    }

    @Override
    public void loadFromConfig() {
        super.loadFromConfig();
        MacOsBundleFile config = getBundleConfig();
        setupAppCheckBox.setSelected(config.isExecuteSetupApp());
        setupAppChooser.setFilterText(config.getSetupAppId());
        launchNewProcessCheckBox.setSelected(config.isSetupLaunchInNewProcess());
    }

    @Override
    public void saveToConfig() {
        super.saveToConfig();
        MacOsBundleFile config = getBundleConfig();
        config.setExecuteSetupApp(setupAppCheckBox.isSelected());
        config.setSetupAppId(setupAppChooser.getSelectedKey());
        config.setSetupLaunchInNewProcess(launchNewProcessCheckBox.isSelected());
    }

    @Override
    public boolean validate() {
        // Checks run left to right and stop at the first that decides: a failing launcher check
        // gives false at once, and with the box unticked the installer is never checked. Example:
        // valid launcher, box ticked, installer check fails gives false.
        return super.validate() && (!setupAppCheckBox.isSelected() || setupAppChooser.validateInstaller(this));
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        setupAppCheckBox = new JCheckBox("Use setup application:");
        // Both the chooser and the new process box are tied to the setup check box through
        // BorderUtils.combine, and its result is what the fields keep.
        setupAppChooser = BorderUtils.combine(new InstallerComboBox(getFrame()), setupAppCheckBox);
        launchNewProcessCheckBox = BorderUtils.combine(new JCheckBox("Launch in new process"), setupAppCheckBox);
    }

    @Override
    protected JPanel createPanel() {
        // Appends to the panel LauncherPage builds, so the setup section sits below the launcher
        // chooser after a paragraph gap.
        JPanel panel = super.createPanel();
        panel.add(createSetupPanel(), "newline para, growx");
        return panel;
    }

    private JPanel createSetupPanel() {
        JPanel panel = BorderUtils.titledPanel("Setup Application");
        // Two columns: the check box and the growing chooser share a row, and "skip" leaves the
        // first cell empty so the new process box sits under the chooser.
        panel.setLayout(new MigLayout("insets 0, wrap", "[][grow]"));
        panel.add(new MultiLineLabel("You can run a custom installer application the first time the user starts the application. " +
                "Custom installer applications are configured on the \"" + ScreensAndActionsStep.TITLE_TRANSLATED + "\" step."), "spanx, growx, wrap unrel");
        panel.add(setupAppCheckBox);
        panel.add(setupAppChooser, "growx");
        panel.add(launchNewProcessCheckBox, "skip");
        return panel;
    }

    @Override
    protected void addSummaryRows(List<String[]> tableRows) {
        // The launcher row comes first, then the setup rows.
        super.addSummaryRows(tableRows);
        MacOsBundleFile config = getBundleConfig();
        boolean useSetupApplication = config.isExecuteSetupApp();

        // When no setup app is used, the value is an unticked check box in HTML rather than a
        // name, and the new process row below is left out.
        tableRows.add(new String[]{
            "Setup application", 
            useSetupApplication ? getReferencedName(config.getSetupAppId()) : HtmlReport.checkBoxHtml(false)
        });
        if (useSetupApplication) {
            tableRows.add(new String[]{
                "Launch setup application in new process", 
                HtmlReport.checkBoxHtml(config.isSetupLaunchInNewProcess())
            });
        }
    }

    private MacOsBundleFile getBundleConfig() {
        return (MacOsBundleFile)getWizard().getMediaFile();
    }

    /** The escaped name of the installer application with the given id, or the id when none has it. */
    private String getReferencedName(String id) {
        for (ApplicationConfig application : getProjectConfig().getInstallerGuiConfig().getApplications()) {
            // The stored id is the argument of equals, so a null id fails each comparison here
            // instead of throwing.
            if (application.getId().equals(id)) {
                return StringEscaper.escape(application.getConfiguredName(false));
            }
        }
        return StringEscaper.escape(id);
    }
}
