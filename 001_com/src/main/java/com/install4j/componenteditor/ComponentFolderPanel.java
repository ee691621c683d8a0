/*
 * Shows a selected component folder in two tabs, its folder settings and its description. The tabs
 * are created in createTabs, placed in layoutPanel and refreshed from the folder in setConfig.
 */
package com.install4j.componenteditor;

import com.install4j.component.editor.ComponentDescriptionPanel;
import com.install4j.component.editor.ExpandedPanel;
import com.install4j.config.tree.Folder;
import com.install4j.definitiontree.DefinitionPanel;
import com.install4j.definitiontree.TabbedConfigPanel;

/**
 * The tabs of a selected component folder.
 */
public class ComponentFolderPanel extends TabbedConfigPanel<Folder, ComponentTreePanel> {

    private ExpandedPanel expandedPanel;
    private ComponentDescriptionPanel<Folder> descriptionPanel;

    public ComponentFolderPanel(DefinitionPanel<? super Folder, ComponentTreePanel> handler) {
        super(handler);
    }

    @Override
    protected void createTabs() {
        super.createTabs();
        expandedPanel = new ExpandedPanel(this);
        descriptionPanel = new ComponentDescriptionPanel<>(this);
    }

    @Override
    protected void layoutPanel() {
        super.layoutPanel();
        // layoutPanel reads both fields, so it relies on createTabs having run first.
        addTab("Folder", expandedPanel);
        addTab("Description", descriptionPanel);
    }

    @Override
    public void setConfig(Folder folder) {
        // super.setConfig stores the folder before the tabs refresh, so each updateView runs after
        // the switch to the new folder.
        super.setConfig(folder);
        expandedPanel.updateView();
        descriptionPanel.updateView();
    }

    /**
     * The tabs write their values as they are edited, so nothing is pending.
     */
    @Override
    public void createContent() {
    }
}
