/*
 * Step for excluding installer applications, screens and actions from a media file. It fills a
 * ComponentTreeModel from the project's installer GUI applications, checking the media file's
 * excluded bean IDs, and save stores the checked IDs back as the excluded list. Check changes
 * reach modified, which marks the wizard dirty. Whether every application or only custom ones are
 * offered depends on whether the wizard's platform panel is an AbstractPlatformPanel, and the hint
 * text follows the same test.
 */
package com.install4j.mediafile.settings;

import com.welneria.internal.html.StringEscaper;
import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.tree.CheckBoxTree;
import com.welneria.internal.util.ModificationListener;
import com.welneria.internal.util.StringUtils;
import com.install4j.config.InstallerGuiConfig;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.mediafile.AbstractPlatformPanel;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.io.PrintWriter;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ExcludedElementsStep extends BaseConfigStep implements ModificationListener {

    public static final String TITLE = "Exclude installer elements";
    private static final String ID = ExcludedElementsStep.class.getName();
    private ComponentTreeModel treeModel;
    private CheckBoxTree tree;
    private BaseScrollPane scrollPane;

    public ExcludedElementsStep(MediaFileWizard mediaFileWizard) {
        super(mediaFileWizard, ID);
        init();
    }

    @Override
    public String getDisplayName() {
        return TITLE;
    }

    @Override
    protected String getActionCaption() {
        return "Select excluded installer elements";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // showAll is true only for installer projects; otherwise the model lists just CUSTOM
        // applications, matching the archive note in the hint.
        treeModel = new ComponentTreeModel(this, isInstallerProject());
        tree = new CheckBoxTree(treeModel);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // Must precede any load, since rebuild expands paths through the tree.
        treeModel.setTree(tree);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        scrollPane = new BaseScrollPane(tree);
    }

    private boolean isInstallerProject() {
        return getWizard().getPlatform() instanceof AbstractPlatformPanel;
    }

    @Override
    public void load() {
        super.load();
        List<ApplicationConfig> applicationConfigs = getFrame().getProject().getInstallerGuiConfig().getApplications();
        // Checked nodes are the excluded beans.
        treeModel.rebuild(applicationConfigs, getConfig().getExcludedBeans());
    }

    @Override
    public void save() {
        // IDs come back in postorder, children before their parents.
        getConfig().setExcludedBeans(treeModel.getSelectedIds());
    }

    private MediaInstallerConfig getConfig() {
        return getWizard().getMediaFile();
    }

    @Override
    protected JPanel createPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
        HintComponent hintLabel = new HintComponent("In this step, you can exclude <a href=\"install4j.beans.screensAndActions\">installer applications, screens and actions</a> that should not be used for this media file."
                + (isInstallerProject() ? "" : "<p>The installer and uninstaller are not shown for archives."));
        panel.add(hintLabel.getComponent(), "growx, wrap para");
        panel.add(new JLabel("Excluded elements:"));
        panel.add(scrollPane, "grow, pushy");
        return panel;
    }

    @Override
    public void modified() {
        getWizard().setDirty(true);
    }


    @Override
    public void writeDocumentation(PrintWriter w, MediaInstallerConfig mediaFile) {
        HtmlReport.writeTable(w, new String[][]{
                {"Excluded installer elements", describeExcluded(mediaFile)}
        });
    }

    /**
     * Reads the stored excluded IDs, not the tree; IDs that findConfigById cannot resolve are
     * skipped. Each entry is the capitalized descriptor name followed by the escaped item text in
     * quotes; only the item text is escaped.
     */
    private String describeExcluded(MediaInstallerConfig mediaFile) {
        StringBuilder buf = new StringBuilder();
        InstallerGuiConfig app = getFrame().getProject().getInstallerGuiConfig();
        List<String> excludedBeans = mediaFile.getExcludedBeans();
        if (excludedBeans.isEmpty()) {
            buf.append("(no entries)");
        } else {
            buf.append("<ul>");
            for (String configId : excludedBeans) {
                BeanConfig beanConfig = app.findConfigById(configId);
                if (beanConfig != null) {
                    buf.append("<li>")
                            .append(StringUtils.capitalize(beanConfig.getDescriptor().getName(false)))
                            .append(" \"").append(StringEscaper.escape(beanConfig.toString())).append('"')
                            .append("</li>");
                }
            }
            buf.append("</ul>");
        }
        return buf.toString();
    }

    public void reset() {
        // The model's reset rebuilds it empty.
        treeModel.reset();
        try {
            // Any throwable from the UI refresh is ignored, so reset always returns normally.
            tree.updateUI();
        } catch (Throwable ignored) {
        }

    }
}
