/*
 * Shows a selected component in four tabs: selection, files, dependencies and description. The
 * same panels list drives both the tab layout and the refresh in setConfig.
 */
package com.install4j.componenteditor;

import com.install4j.component.editor.ComponentDescriptionPanel;
import com.install4j.component.editor.DependenciesPanel;
import com.install4j.component.editor.FilesPanel;
import com.install4j.component.editor.SelectionPanel;
import com.install4j.config.tree.Component2;
import com.install4j.definitiontree.ConfigPanelBase;
import com.install4j.definitiontree.DefinitionPanel;
import com.install4j.definitiontree.TabbedConfigPanel;

import java.util.List;

/**
 * The tabs of a selected installation component.
 */
public class ComponentsPage extends TabbedConfigPanel<Component2, ComponentTreePanel> {

    /**
     * The index order must match the tab order in layoutPanel, which addresses the panels by
     * position 0 to 3.
     */
    private List<ConfigPanelBase<Component2, ComponentTreePanel>> panels;

    public ComponentsPage(DefinitionPanel<? super Component2, ComponentTreePanel> handler) {
        super(handler);
    }

    @Override
    protected void createTabs() {
        super.createTabs();
        panels = List.of(new SelectionPanel(this), new FilesPanel(this), new DependenciesPanel(this), new ComponentDescriptionPanel<>(this));
    }

    @Override
    protected void layoutPanel() {
        super.layoutPanel();
        // layoutPanel reads the list, so it relies on createTabs having filled it first.
        addTab("Selection", panels.get(0));
        addTab("Files", panels.get(1));
        addTab("Dependencies", panels.get(2));
        addTab("Description", panels.get(3));
    }

    @Override
    public void setConfig(Component2 component) {
        // The component is stored before the loop, so each tab's updateView runs after the switch
        // to the new component.
        super.setConfig(component);
        for (ConfigPanelBase<Component2, ComponentTreePanel> panel : panels) {
            panel.updateView();
        }
    }

    /**
     * The tabs write their values as they are edited, so nothing is pending.
     */
    @Override
    public void createContent() {
    }
}
