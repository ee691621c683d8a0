/*
 * Supplies the wording and the data for a component tree step that lets a media file exclude
 * installation components. The shared tree step lists the components from the project's file
 * settings, preselects the ids stored as excluded on the media file, and writes the chosen ids
 * back through applySelection.
 */
package com.install4j.mediafile.settings;

import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.tree.TreeItem;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.util.List;

public class ExcludeComponentsPage extends AbstractComponentTreeStep {

    public static final String TITLE = "Exclude components";

    private static final String pageName = ExcludeComponentsPage.class.getName();

    public ExcludeComponentsPage(MediaFileWizard wizard) {
        super(wizard, pageName);
    }

    @Override
    public String getDisplayName() {
        return TITLE;
    }

    @Override
    protected String getDescription() {
        return "Select excluded installation components";
    }

    @Override
    protected String getTreeLabel() {
        return "Excluded installation components:";
    }

    @Override
    protected String getTitle() {
        return "In this step, you can exclude <a href=\"install4j.concepts.fileGroups\">installation components</a> that should not be distributed with this media file.";
    }

    @Override
    protected String getSummaryLabel() {
        return "Excluded installation components";
    }

    @Override
    protected List<TreeItem> getItems() {
        return getFrame().getProject2().getFileSettings().getAllComponents();
    }

    @Override
    protected void applySelection(MediaInstallerConfig mediaFile, List<String> ids) {
        // Receives the ids chosen in the tree and stores them on the media file passed in, rather
        // than reading the media file from the wizard.
        mediaFile.setExcludedComponents(ids);
    }

    @Override
    protected List<String> getSelectedIds(MediaInstallerConfig mediaFile) {
        // Reads the same property that applySelection sets, so saving and then reloading shows the
        // same ticks.
        return mediaFile.getExcludedComponents();
    }
}
