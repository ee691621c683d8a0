/*
 * Wizard page that picks the one GUI launcher a single bundle media file uses, storing its id
 * through the LauncherIdHolder cast of the wizard's media file. The combo box is limited to GUI
 * launchers without services. loadFromConfig puts the stored id in as filter text, and
 * saveToConfig reads back the selected key. The summary looks up the id in the project's launcher
 * settings and shows the escaped configured name, or a placeholder when no launcher has that id.
 * SetupApplicationPage extends this page and builds on its createPanel and addSummaryRows.
 */
package com.install4j.launchd;

import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.html.StringEscaper;
import com.melmedor.config.ExecutableType;
import com.install4j.config.ProjectConfig;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.platform.LauncherIdHolder;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.ui.HtmlReport;
import com.install4j.dialog.LauncherComboBox;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class LauncherPage extends MediaFileEditor {
    public static final String title = "Launcher";
    private static final String pageClassName = LauncherPage.class.getName();
    private LauncherComboBox launcherChooser;

    public LauncherPage(MediaFileWizard wizard) {
        super(wizard, pageClassName);
        initPanel();
    }

    @Override
    public boolean validate() {
        // The result comes from the combo box's own launcher check, given this page as owner.
        return launcherChooser.validateLauncher(this);
    }

    @Override
    public void loadFromConfig() {
        super.loadFromConfig();
        // The stored launcher id is handed to the combo box as filter text; saveToConfig reads the
        // choice back as a key.
        launcherChooser.setFilterText(getConfig().getLauncherId());
    }

    @Override
    public void saveToConfig() {
        getConfig().setLauncherId(launcherChooser.getSelectedKey());
    }

    private LauncherIdHolder getConfig() {
        return (LauncherIdHolder) getWizard().getMediaFile();
    }

    @Override
    public String getDisplayName() {
        return title;
    }

    @Override
    protected String getDescription() {
        return "Select launcher for media file";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        launcherChooser = new LauncherComboBox(getFrame());
        // Restricts the choices to GUI launchers; the next line also excludes services.
        launcherChooser.setLauncherType(ExecutableType.GUI);
        launcherChooser.setIncludeServices(false);
    }

    @Override
    protected JPanel createPanel() {
        // One growing column holding the explanation label and the chooser.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
        panel.add(new MultiLineLabel("Single bundle media files for macOS only support a single gui launcher. " +
                "Please select your main application launcher below.\n"), "growx");
        panel.add(launcherChooser, "growx");
        return panel;
    }

    @Override
    public void writeSummary(PrintWriter pw, MediaInstallerConfig config) {
        List<String[]> tableRows = new ArrayList<String[]>();
        // Rows go through the overridable addSummaryRows, so a subclass can append its own rows to
        // the same table.
        addSummaryRows(tableRows);
        HtmlReport.writeTable(pw, tableRows);
    }

    protected void addSummaryRows(List<String[]> tableRows) {
        LauncherIdHolder config = getConfig();
        ProjectConfig projectConfig = getFrame().getProject();
        // The lookup uses the saved id, not the current combo box selection.
        LauncherConfig launcher = projectConfig.getLauncherSettings().findItemById(config.getLauncherId());
        // A null lookup result, when no launcher has the stored id, gives the fixed text "[not
        // found]" in place of a name.
        String launcherName = launcher == null ? "[not found]" : StringEscaper.escape(launcher.getConfiguredName(false));
        tableRows.add(new String[]{"Launcher for single bundle", launcherName});
    }

}
