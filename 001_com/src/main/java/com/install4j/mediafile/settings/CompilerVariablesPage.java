/*
 * Shows a wizard page where a media file can override the project's compiler variables through an
 * editable table, and writes those overrides into an HTML report. createComponents builds the
 * table, createPanel places it under a hint, loadSettings rebuilds the table rows from the project
 * and the media file's overrides, and saveSettings commits any cell still being edited. The table
 * field stays null until createComponents has run, so layout, loading and saving all depend on
 * that step having happened first.
 */
package com.install4j.mediafile.settings;

import com.welneria.internal.gui.HintComponent;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class CompilerVariablesPage extends BaseConfigStep {

    public static final String TITLE = "Compiler variables";

    private static final String pageName = CompilerVariablesPage.class.getName();

    /**
     * Created in createComponents; each row writes its edits into the media file's
     * VariableOverrides itself.
     */
    private CompilerVariablesTable variablesTable;

    public CompilerVariablesPage(MediaFileWizard wizard) {
        super(wizard, pageName);
        init();
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        // Replaces all table rows with one row per project compiler variable, seeded with this
        // media file's current override values.
        variablesTable.hasOverriddenRows();
    }

    @Override
    public void saveSettings() {
        // Ends a cell edit still in progress so its value reaches the overrides; rows already
        // store each finished change, so nothing else is copied here.
        variablesTable.stopCellEditing();
    }

    @Override
    public String getDisplayName() {
        return TITLE;
    }

    @Override
    protected String getDescription() {
        return "Override compiler variables";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // The wizard is passed both as the owning wizard and as the modification listener, and the
        // main frame is passed as the variable button factory.
        variablesTable = new CompilerVariablesTable(getWizard(), getFrame(), getWizard());
    }

    @Override
    protected JPanel createPanel() {
        String layout = "insets 0, wrap";
        JPanel panel = new JPanel(new MigLayout(layout, "[grow]"));
        panel.add(new HintComponent("<a href=\"install4j.concepts.variables\">Compiler variables</a> " +
                "that have been defined on the \"General settings->Compiler variables\" step can be overridden for this media file.<p>" +
                "Click on cells in the \"Variable value\" column to override variables.</p>").getComponent(),
                "growx, wrap para");

        panel.add(variablesTable, "grow, pushy");
        return panel;
    }


    @Override
    public void exportReport(PrintWriter report, MediaInstallerConfig mediaFile) {
        HtmlReport.writeTable(report, new String[][]{
                {"Override compiler variables", describeVariables(mediaFile)},
        });
    }

    private String describeVariables(MediaInstallerConfig mediaFile) {
        // Collects the summary in memory by writing through a PrintWriter into a StringWriter;
        // flush runs before toString so nothing written stays in the writer.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        mediaFile.getVariableOverrides().writeSummary(printWriter, getFrame());
        printWriter.flush();
        return writer.toString();
    }
}
