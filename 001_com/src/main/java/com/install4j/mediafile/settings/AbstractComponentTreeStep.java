/*
 * Shows a check box tree of project tree items and maps the checked IDs to and from the media file
 * configuration. Subclasses supply the items, the title, the labels and the two-way mapping
 * through getItems, getSelectedIds and applySelection. load rebuilds the tree model from the
 * current media file. Check changes reach modified, which marks the wizard dirty, and save writes
 * the model's checked IDs back. writeDocumentation renders the stored selection as an HTML list
 * for the report.
 */
package com.install4j.mediafile.settings;

import com.welneria.internal.html.StringEscaper;
import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.tree.CheckBoxTree;
import com.welneria.internal.util.ModificationListener;
import com.install4j.config.FileSettings;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.tree.TreeItem;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public abstract class AbstractComponentTreeStep extends BaseConfigStep implements ModificationListener {

    /**
     * Holds the check state: it is rebuilt on every load and read on save, and it is created in
     * createComponents, so load, save and reset depend on that having run.
     */
    private ComponentListTreeModel treeModel;
    private CheckBoxTree tree;
    private BaseScrollPane scrollPane;

    public AbstractComponentTreeStep(MediaFileWizard wizFrame, String name) {
        super(wizFrame, name);

        init();
    }

    @Override
    public void load() {
        super.load();
        MediaInstallerConfig mediaInstallerConfig = getWizard().getMediaFile();
        List<TreeItem> components = getItems();
        // The tree is rebuilt from scratch from the items and the stored IDs, so any checks that
        // were never saved are dropped.
        treeModel.rebuild(components, getSelectedIds(mediaInstallerConfig));
    }

    @Override
    public void save() {
        // The IDs arrive in tree order, with a folder's ID before the IDs of its children.
        applySelection(getWizard().getMediaFile(), treeModel.getSelectedIds());
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // This step is the model's modification listener, so toggling a box ends up in modified.
        treeModel = new ComponentListTreeModel(this);
        tree = new CheckBoxTree(treeModel);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // The model needs the tree so that rebuild can expand paths.
        treeModel.setTree(tree);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        scrollPane = new BaseScrollPane(tree);
    }

    public CheckBoxTree getTree() {
        return tree;
    }

    @Override
    protected JPanel createPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0", "[grow]"));
        HintComponent hintLabel = new HintComponent(getTitle());
        panel.add(hintLabel.getComponent(), "growx, wrap para");
        // Hook between the hint and the tree; DownloadableComponentsStep places its radio buttons
        // here.
        addCustomContent(panel);
        String help = getTreeLabel();
        // A null label leaves out the line above the tree.
        if (help != null) {
            panel.add(new JLabel(help), "wrap");
        }
        panel.add(scrollPane, "grow, pushy, wrap");
        return panel;
    }

    protected void addCustomContent(JPanel panel) {

    }

    protected abstract String getTreeLabel();

    protected abstract @Localizable String getTitle();

    protected abstract String getSummaryLabel();

    protected abstract List<TreeItem> getItems();

    protected abstract void applySelection(MediaInstallerConfig config, List<String> selectedIds);

    protected abstract List<String> getSelectedIds(MediaInstallerConfig config);

    @Override
    public void modified() {
        getWizard().setDirty(true);
    }

    @Override
    public void writeDocumentation(PrintWriter w, MediaInstallerConfig mediaFile) {
        HtmlReport.writeTable(w, new String[][]{
                {getSummaryLabel(), describeSelection(mediaFile)}
        });
    }

    /**
     * Works from the stored configuration, not from the tree's current checks. IDs that
     * findComponent cannot resolve are skipped, so if no stored ID resolves the result is an empty
     * list. Example: two stored IDs, one resolvable, give a list with a single escaped name.
     */
    protected String describeSelection(MediaInstallerConfig mediaFile) {
        StringBuilder buf = new StringBuilder();
        FileSettings fileSettings = getFrame().getProject().getFileSettings();
        List<String> validIds = getSelectedIds(mediaFile);
        if (validIds.isEmpty()) {
            buf.append("(no components)");
        } else {
            buf.append("<ul>");
            for (String configId : validIds) {
                TreeItem treeItem = fileSettings.findComponent(configId);
                if (treeItem != null) {
                    buf.append("<li>").append(StringEscaper.escape(treeItem.getConfiguredName(false))).append("</li>");
                }
            }
            buf.append("</ul>");
        }
        return buf.toString();
    }

    public void reset() {
        // Rebuilding with empty lists removes every node under the hidden root.
        treeModel.rebuild(Collections.emptyList(), Collections.emptyList());
        try {
            // Any throwable from the UI refresh is ignored, so reset always returns normally.
            tree.updateUI();
        } catch (Throwable ignored) {
        }
    }
}
