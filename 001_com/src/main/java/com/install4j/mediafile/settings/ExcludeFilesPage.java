/*
 * Lets a media file exclude individual files and directories of the distribution tree through a
 * checkbox tree, and lists those exclusions in an HTML report. The tree model is built once in
 * createComponents. refreshSettings reloads it from the distribution tree's root and the media
 * file's environment settings, and saveSettings writes the checked state back into those same
 * settings. The page is the model's modification listener, so any change in the tree marks the
 * wizard dirty.
 */
package com.install4j.mediafile.settings;

import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.tree.CheckBoxTree;
import com.welneria.internal.html.StringEscaper;
import com.welneria.internal.util.ModificationListener;
import com.install4j.config.files.FileSetItem;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.definitiontree.FolderNode;
import com.install4j.distribution.chooser.FileTreeModel;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.wizard.concepts.DistributionTreeStep;

import java.io.PrintWriter;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ExcludeFilesPage extends BaseConfigStep implements ModificationListener {

    public static final String TITLE = "Exclude files";

    private static final String pageName = ExcludeFilesPage.class.getName();

    /**
     * Holds the checked state between refreshSettings and saveSettings; the model and the tree
     * view refer to each other.
     */
    private FileTreeModel fileTree;
    private CheckBoxTree treeView;
    private BaseScrollPane treeScrollPane;

    public ExcludeFilesPage(MediaFileWizard wizard) {
        super(wizard, pageName);
        init();
    }

    @Override
    public void refreshSettings() {
        super.refreshSettings();

        MediaInstallerConfig mediaFile = getWizard().getMediaFile();
        // The root comes from the distribution tree step's live tree model and must be a
        // FolderNode, or the cast throws ClassCastException.
        FolderNode rootNode = ((FolderNode) getFrame().getModule(DistributionTreeStep.class).getTree().getTreeModel().getRoot());
        // Reloads from the wizard's current media file, so after switching media files a refresh
        // shows that file's exclusions.
        fileTree.reload(mediaFile.getEnvironmentSettings(), rootNode, false, null, false);
    }

    @Override
    public void saveSettings() {
        MediaInstallerConfig mediaFile = getWizard().getMediaFile();
        // Copies the checked state into the same environment settings object that the reload read
        // from.
        fileTree.applyFileSet(mediaFile.getEnvironmentSettings());
    }

    @Override
    public String getDisplayName() {
        return TITLE;
    }

    @Override
    protected String getDescription() {
        return "Select excluded files and directories";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // Passes this page as the listener, so tree changes reach modified().
        fileTree = new FileTreeModel(getFrame(), this, true, true);

        treeView = new CheckBoxTree(fileTree);

        // Links the model back to its view; this can only happen after the view has been built
        // from the model.
        fileTree.setTree(treeView);

        // With the root hidden and root handles shown, the distribution tree's top-level entries
        // appear as the first expandable level.
        treeView.setRootVisible(false);
        treeView.setShowsRootHandles(true);

        treeScrollPane = new BaseScrollPane(treeView);
    }

    @Override
    protected JPanel createPanel() {
        String layout = "[grow]";

        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", layout));
        panel.add(new HintComponent("In this step, you exclude files and directories " +
                "of the <a href=\"install4j.concepts.files\">distribution tree</a> that should " +
                "not be distributed with this media file. If they are already part of an excluded " +
                "installation component, you do not have to exclude them again.<p>Note that you can also disable the installation of " +
                "file sets programatically at runtime with the installer API.</p>").getComponent(), "growx, wrap para");

        panel.add(new JLabel("Excluded files and directories:"));

        panel.add(treeScrollPane, "grow, pushy");
        return panel;
    }

    public void modified() {
        // Only flags the wizard as dirty; the settings themselves are written in saveSettings.
        getWizard().setDirty(true);
    }

    @Override
    public void exportReport(PrintWriter report, MediaInstallerConfig mediaFile) {
        HtmlReport.writeTable(report, new String[][] {
                {"Excluded files and directories", describeFiles(mediaFile)},
        });
    }

    private String describeFiles(MediaInstallerConfig mediaFile) {
        StringBuilder message = new StringBuilder();

        // Reports the saved settings, not unsaved tree state; when there are no items, the cell
        // reads "(no entries)".
        List<FileSetItem> entries = mediaFile.getEnvironmentSettings().getItems();
        if (entries.isEmpty()) {
            message.append("(no entries)");
        } else {
            message.append("<ul>");
            for (FileSetItem entrySettings : entries) {
                message.append("<li>");
                // Each path is HTML-escaped because the result goes into an HTML table cell; two
                // entries produce one bulleted list with two items.
                message.append(StringEscaper.escape(entrySettings.getPath()));
                message.append("</li>");
            }
            message.append("</ul>");
        }

        return message.toString();
    }

    public void refreshTree() {
        // Clears the model first, then has the tree view re-create its UI delegate.
        fileTree.clearTree();
        try {
            treeView.updateUI();
        } catch (Throwable ignore) {
            // a failed UI refresh is ignored
        }
    }


}
