/*
 * Component tree step for statically including downloadable components in a media file. A radio
 * group chooses between including all of them and including only those checked in the tree, and
 * the tree is bound to the selected-only button. load sets the radio button from
 * isIncludeAllDownloadableComponents and the tree from getIncludedDownloadableComponents.
 * applySelection writes both, so the checked IDs are stored even when all components are chosen.
 * The report then shows "(all components)" instead of the list.
 */
package com.install4j.mediafile.settings;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.tree.TreeItem;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class DownloadableComponentsStep extends AbstractComponentTreeStep {

    public static final String TITLE = "Downloadable components";

    private enum Scope {
        /**
         * Each constant carries the sentence that toString returns.
         */
        ALL("All downloadable components are statically included"), SELECTED("Only the selected downloadable components are statically included:");

        private final String description;

        Scope(String description) {
            this.description = description;
        }

        public String toString() {
            return description;
        }
    }


    private EnumRadioButtonGroup<Scope> scopeChooser;

    protected DownloadableComponentsStep(MediaFileWizard wizFrame, String name) {
        super(wizFrame, name);
    }

    protected abstract @Localizable String getDownloadNote();

    @Override
    protected String getTreeLabel() {
        return null;
    }

    @Override
    protected String getTitle() {
        return "In this step, you can statically include installation components that were <a href=\"install4j.concepts.dataFiles\">marked as downloadable</a> for the project.<br/><br/>" + getDownloadNote();
    }

    @Override
    protected String getSummaryLabel() {
        return "Statically included downloadable components";
    }

    @Override
    protected String getActionCaption() {
        return "Statically include downloadable components";
    }

    @Override
    public String getDisplayName() {
        return TITLE;
    }

    @Override
    protected List<TreeItem> getItems() {
        // Only the default entries are passed in; folders among them are expanded recursively by
        // the tree model.
        return new ArrayList<>(getFrame().getProject().getFileSettings().getDefaultEntries());
    }

    @Override
    public void load() {
        super.load();
        MediaInstallerConfig mediaInstallerConfig = getWizard().getMediaFile();
        // Any value other than include-all maps to SELECTED.
        scopeChooser.setSelectedValue(mediaInstallerConfig.isIncludeAllDownloadableComponents() ? Scope.ALL : Scope.SELECTED);
    }

    @Override
    protected void applySelection(MediaInstallerConfig config, List<String> selectedIds) {
        config.setIncludeAllDownloadableComponents(scopeChooser.isSelected(Scope.ALL));
        config.setIncludedDownloadableComponents(selectedIds);
    }

    @Override
    protected List<String> getSelectedIds(MediaInstallerConfig config) {
        return config.getIncludedDownloadableComponents();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        scopeChooser = new EnumRadioButtonGroup<>(Scope.values());
    }

    /**
     * Returns the component it was given, so calls can be nested inline, as DownloadUrlStep does.
     */
    protected <C extends JComponent> C wrapWithScope(C c) {
        return BorderUtils.bindEnabled(c, scopeChooser.getButton(Scope.SELECTED));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Runs after createComponents, when both the tree and the radio group exist.
        wrapWithScope(getTree());
    }

    @Override
    protected void addCustomContent(JPanel panel) {
        super.addCustomContent(panel);
        // The radio buttons go between the hint and the tree.
        scopeChooser.addTo(panel, "wrap");
    }

    @Override
    protected String describeSelection(MediaInstallerConfig mediaFile) {
        if (mediaFile.isIncludeAllDownloadableComponents()) {
            return "(all components)";
        } else {
            return super.describeSelection(mediaFile);
        }
    }
}
