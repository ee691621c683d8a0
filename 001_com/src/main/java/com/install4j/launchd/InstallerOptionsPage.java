/*
 * Wizard page for a macOS single bundle archive that shows a hint about the fixed install location
 * above two sub-panels: a ProvisioningProfilePanel and an ArchitecturePanel. Loading, saving and
 * the summary each cast the wizard's media file to MacOsBundleFile and pass it to both panels in
 * the same order. validate checks the profile panel before the inherited checks. The summary
 * writes the profile rows followed by the architecture row.
 */
package com.install4j.launchd;

import com.welneria.internal.gui.HintComponent;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.service.MacOsBundleFile;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class InstallerOptionsPage extends MediaFileEditor {
    public static final String title = "Installer options";
    private static final String pageClassName = InstallerOptionsPage.class.getName();

    private ProvisioningProfilePanel installDirectoryPanel;
    private ArchitecturePanel architecturePanel;

    public InstallerOptionsPage(MediaFileWizard wizard) {
        super(wizard, pageClassName);
        initPanel();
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
        // The profile panel is given this page as its owner; the architecture panel takes no
        // owner.
        this.installDirectoryPanel = new ProvisioningProfilePanel(this);
        this.architecturePanel = new ArchitecturePanel();
    }

    @Override
    protected JPanel createPanel() {
        // One column that fills and grows, so the hint and both titled panels stretch across the
        // page width.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[fill, grow]para"));

        panel.add(new HintComponent("No installation directory can be set for a single bundle archive." +
                "<p>All files in a single bundle are in contained in a single directory whose name is determined by the name of the main launcher. " +
                "The user can move the entire bundle somewhere else by dragging the displayed icon.</p>"), "growx, wrap para");

        panel.add(this.installDirectoryPanel);
        panel.add(this.architecturePanel);

        return panel;
    }

    @Override
    public void loadFromConfig() {
        super.loadFromConfig();
        MacOsBundleFile config = getConfig();
        this.installDirectoryPanel.loadFromConfig(config);
        this.architecturePanel.loadFromConfig(config);
    }

    @Override
    protected void saveToConfig() {
        super.saveToConfig();
        MacOsBundleFile config = getConfig();
        this.installDirectoryPanel.saveToConfig(config);
        this.architecturePanel.saveToConfig(config);
    }

    @Override
    public void writeSummary(PrintWriter pw, MediaInstallerConfig config) {
        // Reads the wizard's media file and ignores the config argument passed in.
        MacOsBundleFile dmgFile = getConfig();
        List<String[]> tableRows = new ArrayList<String[]>();
        ProvisioningProfilePanel.addProfileSummary(tableRows, dmgFile);
        ArchitecturePanel.addSummaryRow(tableRows, dmgFile);
        HtmlReport.writeTable(pw, tableRows);
    }

    @Override
    public boolean validate() {
        // When the profile panel reports bad input, validation stops before any inherited check
        // runs.
        if (!this.installDirectoryPanel.isInputValid()) {
            return false;
        }

        return super.validate();
    }

    private MacOsBundleFile getConfig() {
        // The cast throws ClassCastException unless the wizard's media file is a MacOsBundleFile,
        // so every method that calls this fits only bundle media.
        return (MacOsBundleFile) getWizard().getMediaFile();
    }
}
