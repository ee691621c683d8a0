/*
 * Adds an installation-actions section to a Deb package's install-directory step. The section has
 * a mode chosen from SetupType and two application choosers, one for post-installation and one for
 * pre-uninstallation. The fields are loaded from and saved to the PackageArchiveFile held in the
 * wizard context, after the superclass has handled the directory. Validation, and the application
 * rows of the HTML summary, apply only when the mode is INSTALLER_APPS. createComponents must run
 * before load, save or layout, because those steps use the three fields it creates.
 */
package com.install4j.unix.packages;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.html.StringEscaper;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.installer.PackageArchiveFile;
import com.install4j.config.platform.SetupType;
import com.install4j.runtime.beans.applications.Application;
import com.install4j.runtime.beans.applications.CustomApplication;
import com.install4j.ui.HtmlReport;
import com.install4j.dialog.ConfigItemEntry;
import com.install4j.dialog.InstallerComboBox;
import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.jre.ui.AppDirectoryStep;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public class DebInstallActionsPanel extends AppDirectoryStep {

    private EnumRadioButtonGroup<SetupType> actionModeBox;
    private InstallerComboBox postInstallBox;
    private InstallerComboBox preUninstallBox;

    public DebInstallActionsPanel(MediaFileWizard w) {
        super(w);
    }

    @Override
    protected String getInstallDirHelpText() {
        return "The absolute directory where your application should be installed, for example <tt>/opt/myapp</tt>." +
                "<p>Unlike for installers, there is no standard location for installed applications like <tt>/opt</tt> that is provided by the package manager, so you have to specify a full path.</p>";
    }

    @Override
    protected String getLabelText() {
        return "Directory:";
    }

    /**
     * The mode is selected by value, but each chooser is given its stored application id through
     * setFilterText. On save, the id comes back from getSelectedKey.
     */
    @Override
    public void loadSettings() {
        super.loadSettings();
        PackageArchiveFile config = createInstallDirPanel();
        actionModeBox.setSelectedValue(config.getSetupType());
        postInstallBox.setFilterText(config.getPostInstallAppId());
        preUninstallBox.setFilterText(config.getPreUninstallAppId());
    }

    @Override
    public void saveSettings() {
        super.saveSettings();
        PackageArchiveFile config = createInstallDirPanel();
        config.setSetupType(actionModeBox.getSelectedValue());
        config.setPostInstallAppId(postInstallBox.getSelectedKey());
        config.setPreUninstallAppId(preUninstallBox.getSelectedKey());
    }

    /**
     * Returns the wizard context's config cast to PackageArchiveFile; any other config type throws
     * ClassCastException.
     */
    private PackageArchiveFile createInstallDirPanel() {
        return (PackageArchiveFile)getContext().getConfig();
    }

    /**
     * The superclass's components are created first, then the mode group and the two choosers that
     * createActionsPanel adds later.
     */
    @Override
    protected void createComponents() {
        super.createComponents();
        actionModeBox = new EnumRadioButtonGroup<>(SetupType.values());
        postInstallBox = createApplicationChooser();
        preUninstallBox = createApplicationChooser();
    }

    /**
     * The directory checks in the superclass come first. The applications are checked only in
     * INSTALLER_APPS mode, post-install before pre-uninstall, so at most one error is shown.
     */
    @Override
    public boolean validateSettings() {
        if (!super.validateSettings()) {
            return false;
        }
        if (actionModeBox.getSelectedValue() == SetupType.INSTALLER_APPS) {
            if (!validateApplication(postInstallBox)) {
                return false;
            }
            if (!validateApplication(preUninstallBox)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A selection passes unless it is an ApplicationConfig whose bean is a CustomApplication set
     * not to create an executable. No selection, a non-ApplicationConfig item and any other
     * Application type all return true.
     */
    private boolean validateApplication(InstallerComboBox box) {
        final ConfigItemEntry configEntry = box.getSelectedEntry();
        if (configEntry != null) {
            final Object installerForId = configEntry.getItem();
            if (installerForId instanceof ApplicationConfig) {
                final Application application = (Application)((ApplicationConfig)installerForId).getOrInstantiateBean();
                if (application instanceof CustomApplication) {
                    final CustomApplication customApplication = (CustomApplication)application;
                    if (!customApplication.isCreateExecutable()) {
                        // If this page is not on screen, it is brought up with showPage first, so
                        // the error appears next to the box that caused it.
                        if (!isShowing()) {
                            showPage(editorKey);
                        }
                        showValidationError("The selected application must be configured to create an executable.", box);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Each chooser gets the InstallerComboBox.enabledFor(SetupType.INSTALLER_APPS) behaviour
     * attached, which ties its enabled state to that mode.
     */
    @NotNull
    private InstallerComboBox createApplicationChooser() {
        return BorderUtils.attach(
                new InstallerComboBox(getFrame()),
                InstallerComboBox.enabledFor(SetupType.INSTALLER_APPS)
        );
    }

    @Override
    protected void addExtraComponents(JPanel p) {
        p.add(createActionsPanel(), "growx");
    }

    /**
     * The panel has one growing column with "wrap". The intro label spans the row with a paragraph
     * gap, and the mode buttons come before the two chooser rows.
     */
    private JPanel createActionsPanel() {
        JPanel actionsPan = createTitledPanel("Installation Actions", new MigLayout("insets 0, wrap", "[grow]"));
        actionsPan.add(new MultiLineLabel("In addition to the installation of files, you can choose to perform additional actions after the installation phase and before the uninstallation phase."), "spanx, growx, wrap para");
        actionModeBox.addTo(actionsPan);
        addApplicationRow("Post-installation application:", postInstallBox, actionsPan);
        addApplicationRow("Pre-uninstallation application:", preUninstallBox, actionsPan);
        return actionsPan;
    }

    /**
     * "split 2" keeps the label and the box in one cell. "sgx title" gives every label in the size
     * group the same width so the two boxes line up, and "gapleft" indents the row under the mode
     * buttons.
     */
    private void addApplicationRow(String labelText, InstallerComboBox comboBox, JPanel p) {
        p.add(BorderUtils.labelFor(new JLabel(labelText), comboBox), "split 2, sgx title, gapleft " + ButtonSizes.INDENT);
        p.add(comboBox, "growx");
    }

    /**
     * Builds two-column rows and writes them as one HTML table. Values are HTML-escaped;
     * getApplicationDisplayName escapes its result as well.
     */
    @Override
    public void writeSummary(PrintWriter pw, MediaInstallerConfig pc) {
        java.util.List<String[]> table = new ArrayList<>();
        PackageArchiveFile config = createInstallDirPanel();
        SetupType nativePackageMode = config.getSetupType();
        table.add(new String[]{"Installation actions mode", StringEscaper.escape(nativePackageMode.toString())});
        if (nativePackageMode == SetupType.INSTALLER_APPS) {
            table.add(new String[]{"Post-installation application", getApplicationDisplayName(config.getPostInstallAppId())});
            table.add(new String[]{"Pre-uninstallation application", getApplicationDisplayName(config.getPreUninstallAppId())});
        }
        HtmlReport.writeTable(pw, table);
    }

    /**
     * Looks the id up in the project's applications by equals, in list order, and returns the
     * configured name of the first match. Example: with an application whose id is "12" and whose
     * name is "Launcher", the id "12" gives "Launcher"; an id with no match is returned as itself,
     * escaped.
     */
    private String getApplicationDisplayName(String id) {
        for (ApplicationConfig application : getProjectConfig().getInstallerGuiConfig().getApplications()) {
            if (application.getId().equals(id)) {
                return StringEscaper.escape(application.getConfiguredName(false));
            }
        }
        return StringEscaper.escape(id);
    }
}
