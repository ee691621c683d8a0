/*
 * Wizard page that edits the list of extra entries placed at the top level of a macOS DMG.
 * createComponents builds the tree widget with this page as its listener, and it must run before
 * createPanel, which adds that tree to the layout. loadFromConfig copies the media file's DMG
 * entries into the tree, and saveToConfig copies the tree back into that same entry list. Each
 * edit in the tree reaches modified(), which marks the wizard dirty. The summary writes the stored
 * entries, not the tree contents, as an HTML list inside a one-row table.
 */
package com.install4j.launchd;

import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.util.ModificationListener;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.entries.MacosMediaCommon;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.macos.ui.TopLevelEntryTree;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class AdditionalFilesPage extends MediaFileEditor implements ModificationListener {
    public static final String title = "Additional DMG files";
    /**
     * Protected so DmgStylingPage in the same package can pass it to showPage and jump to this
     * page from its hyperlink hint; it is also the id this page hands to its superclass
     * constructor.
     */
    protected static final String pageClassName = AdditionalFilesPage.class.getName();

    private TopLevelEntryTree fileList;

    public AdditionalFilesPage(MediaFileWizard wizard) {
        super(wizard, pageClassName);
        initPanel();
    }

    public TopLevelEntryTree getFileList() {
        return fileList;
    }

    @Override
    public void modified() {
        // The tree calls this back because createComponents registers this page as its
        // modification listener; each change flags the wizard as dirty.
        getWizard().setDirty(true);
    }

    @Override
    protected String getDescription() {
        return "Configure additional files for the DMG ";
    }

    @Override
    public String getDisplayName() {
        return title;
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // Passing this makes the page the tree's ModificationListener, which is how modified()
        // gets called.
        fileList = new TopLevelEntryTree(this);
    }

    @Override
    public void loadFromConfig() {
        super.loadFromConfig();
        MacosMediaCommon config = getConfig();
        // The cast in getConfig gives null only when the wizard has no media file; the tree then
        // keeps whatever it showed before.
        if (config == null) {
            return;
        }

        // The tree is filled from the config's DMG entry list, the same list saveToConfig writes
        // back into.
        fileList.setElements(config.getDmgFiles().getEntries());
    }

    @Override
    protected void saveToConfig() {
        super.saveToConfig();
        MacosMediaCommon config = getConfig();
        fileList.fillListWithElements(config.getDmgFiles().getEntries());
    }

    @Override
    public void writeSummary(PrintWriter pw, MediaInstallerConfig config) {
        super.writeSummary(pw, config);
        List<String[]> tableRows = new ArrayList<String[]>();
        // Rows are gathered through the overridable addSummaryRows, so a subclass can add rows to
        // the same table.
        addSummaryRows(tableRows);
        HtmlReport.writeTable(pw, tableRows);
    }

    protected void addSummaryRows(List<String[]> tableRows) {
        tableRows.add(new String[] { "Additional files", buildSummaryText() });
    }

    private String buildSummaryText() {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Reads the entries from the config rather than the tree, so the summary shows the last
        // saved state, rendered with the tree's own cell renderer.
        HtmlReport.writeListEntries(pw, getConfig().getDmgFiles().getEntries(), new TopLevelEntryTree.EntryCellRenderer());
        pw.flush();
        return sw.toString();
    }

    @Override
    protected JPanel createPanel() {
        // One growing column; the second row grows so the tree takes the remaining height, with a
        // paragraph gap between the label and the tree.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[]para[grow]"));
        panel.add(new MultiLineLabel("The files below will be added directly to the DMG, so they are shown in the Finder window when the volume is mounted. For example, you can add a README file."), "growx");
        panel.add(fileList, "grow");
        return panel;
    }

    private MacosMediaCommon getConfig() {
        return (MacosMediaCommon) getWizard().getMediaFile();
    }
}
