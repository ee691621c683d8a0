/*
 * Edits one shell script for each InstallScriptPhase of a Linux package archive. createComponents
 * puts a FileContentEditor for each phase into an EnumMap, and createPanel lays them out as rows
 * of a label and an editor. loadSettings and saveSettings move content between each editor and the
 * ExtraContent that the phase's getScript returns from the media file, and saving marks the wizard
 * dirty when any editor reports a change. writeSummary lists each phase's script.
 */
package com.install4j.jre.ui;

import com.welneria.internal.gui.MultiLineLabel;
import com.install4j.config.associations.ExtraContent;
import com.install4j.config.installer.PackageArchiveFile;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.ui.HtmlReport;
import com.install4j.dialog.FileContentEditor;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ScriptsStep extends MediaFileEditor {
    private static final String CLASS_NAME = ScriptsStep.class.getName();

    /**
     * EnumMap iterates in the order the enum declares its constants, so the rows, loading and
     * saving all follow the phase order.
     */
    private EnumMap<InstallScriptPhase, FileContentEditor> scriptEditors;

    public ScriptsStep(MediaFileWizard wizard) {
        super(wizard, CLASS_NAME);
        // Created before init(); createComponents writes into this map, so it must exist by then.
        scriptEditors = new EnumMap<>(InstallScriptPhase.class);
        init();
    }

    @Override
    public String getDisplayName() {
        return "Extra scripts";
    }

    @Override
    protected String getDescription() {
        return "Configure extra scripts";
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        final PackageArchiveFile config = getConfig();
        for (Map.Entry<InstallScriptPhase, FileContentEditor> entry : scriptEditors.entrySet()) {
            FileContentEditor editor = entry.getValue();
            // Each editor receives the ExtraContent that its phase looks up on the package archive
            // config.
            editor.loadValue(entry.getKey().getScript(config));
        }
    }

    @Override
    public void saveSettings() {
        super.saveSettings();
        final PackageArchiveFile config = getConfig();
        for (Map.Entry<InstallScriptPhase, FileContentEditor> entry : scriptEditors.entrySet()) {
            FileContentEditor editor = entry.getValue();
            // When saveValue returns true the wizard is marked dirty; false leaves the flag
            // unchanged, so one changed editor is enough to mark it.
            if (editor.saveValue(entry.getKey().getScript(config))) {
                getWizard().setDirty(true);
            }
        }

    }

    private PackageArchiveFile getConfig() {
        // Assumes the wizard's media file is a PackageArchiveFile. Any other type throws
        // ClassCastException.
        return (PackageArchiveFile) getWizard().getMediaFile();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // One editor per phase; the phase description appears in bold in the editor's hint text.
        for (InstallScriptPhase phase : InstallScriptPhase.values()) {
            scriptEditors.put(phase, new FileContentEditor(getFrame(), "You can specify custom bourne shell code here that will be " +
                    "executed <b>"+ phase.getDescription()+"</b> of the package."));
        }
    }

    @Override
    protected JPanel createPanel() {
        // Two columns: the phase label, then a growing editor; the intro label spans both.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[][grow]"));
        panel.add(new MultiLineLabel("Linux package managers support the execution of scripts at certain phases during the installation as well as during the uninstallation."), "spanx, " +
                "growx, wrap para");
        for (Map.Entry<InstallScriptPhase, FileContentEditor> entry : scriptEditors.entrySet()) {
            FileContentEditor editor = entry.getValue();
            InstallScriptPhase scriptPhase = entry.getKey();
            panel.add(new JLabel(scriptPhase.getDisplayName()+":"));
            panel.add(editor, "growx");

        }
        return panel;
    }

    @Override
    public void writeSummary(PrintWriter out, MediaInstallerConfig config) {
        final List<String[]> entries = new ArrayList<String[]>();
        // One row per phase in enum order, showing the content from getContent(false) and read
        // through getConfig() rather than the passed config.
        for (InstallScriptPhase phase : InstallScriptPhase.values()) {
            ExtraContent script = phase.getScript(getConfig());
            entries.add(new String[]{phase.getDisplayName(), script.getContent(false)});
        }
        HtmlReport.writeTable(out, entries);
    }
}
