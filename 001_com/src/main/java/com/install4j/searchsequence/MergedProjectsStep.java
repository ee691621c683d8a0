/*
 * Wizard page that edits the list of projects merged into the current one through a single
 * MergedProjectsPanel that fills the page. onEnabledChanged copies the merged-project list from
 * the installer config into the panel. onRefresh writes the panel's elements back, so edits reach
 * the settings only when a refresh happens.
 */
package com.install4j.searchsequence;

import com.install4j.ui.MainFrame;
import com.install4j.concepts.AutoInitPage;
import com.install4j.mergedprojects.ui.MergedProjectsPanel;

import net.miginfocom.swing.MigLayout;

public class MergedProjectsStep extends AutoInitPage {

    public static final String TITLE = "Merged Projects";
    private static final String HELP_TOPIC_ID = "install4j.concepts.mergedProjects";

    private MergedProjectsPanel mergedProjectsList;

    public MergedProjectsStep(MainFrame mainFrame, boolean viewOnly) {
        super(mainFrame, viewOnly);
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public String getDescription() {
        return "In this step, you can select other projects that should be merged into the current project. Some settings are merged automatically, screens and actions are merged manually on the Screens & Actions tab.";
    }

    @Override
    public String getConceptId() {
        return HELP_TOPIC_ID;
    }

    @Override
    protected void setupScroll() {
        super.setupScroll();
        // Created here because applyStyle and the enable and refresh handlers all dereference it.
        mergedProjectsList = new MergedProjectsPanel(this);
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        // One growing column and one growing row with no insets, so the panel takes the whole
        // page.
        setLayout(new MigLayout("insets 0", "[grow]", "[grow]"));
        add(mergedProjectsList, "grow");
    }

    @Override
    protected void onEnabledChanged(boolean enable) {
        super.onEnabledChanged(enable);
        mergedProjectsList.setElements(getInstallerConfig().getApplicationSettings().getMergedProjects().getMergedProjects());
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        getInstallerConfig().getApplicationSettings().getMergedProjects().setMergedProjects(mergedProjectsList.getElements());
    }
}
