/*
 * A read-only page that shows the distributed files in a file tree panel. setupScroll creates the
 * panel and one property listener that refreshes the tree whenever the globalExcludeSuffixes
 * property of the file settings changes. A config listener keeps that property listener attached
 * to the current project as the frame switches projects. refresh only asks the panel to refresh if
 * needed.
 */
package com.install4j.wizard.concepts;

import com.install4j.config.ProjectConfig;
import com.install4j.ui.MainFrame;
import com.install4j.concepts.AutoInitPage;
import com.install4j.filechooser.FileTreePanel;

import java.beans.PropertyChangeListener;

import net.miginfocom.swing.MigLayout;

public class ViewResultsStep extends AutoInitPage {

    public static final String TITLE = "View Results";
    private FileTreePanel resultsTree;

    public ViewResultsStep(MainFrame mainFrame, boolean inline) {
        super(mainFrame, inline);
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public String getConceptId() {
        return "install4j.concepts.files";
    }

    @Override
    public String getDescription() {
        return "In this step, you can check whether the definition of the distribution tree is correct. The tree shows a read-only representation of all distributed files. ";
    }

    @Override
    protected void onEnabledChanged(boolean enable) {
        super.onEnabledChanged(enable);
        // Refreshes only while the page is showing; a hidden page is left alone.
        if (this.isShowing()) refresh();
    }

    @Override
    public void refresh() {
        super.refresh();
        resultsTree.refreshIfNeeded();
    }

    @Override
    protected void setupScroll() {
        super.setupScroll();
        resultsTree = new FileTreePanel(getFrame(), "Files in distribution tree:", true, false);
        // Kept in one variable so the exact instance added here can later be removed from the old
        // project's settings.
        PropertyChangeListener propertyChangeListener = evt -> resultsTree.refreshTree();
        // Attached to the project open at setup time; the config listener below handles projects
        // opened later.
        getInstallerConfig().getFileSettings().addPropertyChangeListener("globalExcludeSuffixes", propertyChangeListener);
        // move the listener from the previous project to the newly opened one
        getFrame().addConfigListener(evt -> {
            // When the old project is null, there is nothing to remove it from.
            if(evt.getOldConfig() != null) {
                ((ProjectConfig) evt.getOldConfig()).getFileSettings().removePropertyChangeListener("globalExcludeSuffixes", propertyChangeListener);
            }
            ((ProjectConfig) evt.getNewConfig()).getFileSettings().addPropertyChangeListener("globalExcludeSuffixes", propertyChangeListener);
        });
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        setLayout(new MigLayout("insets 0", "[grow]", "[grow]"));
        add(resultsTree, "grow");
    }
}
