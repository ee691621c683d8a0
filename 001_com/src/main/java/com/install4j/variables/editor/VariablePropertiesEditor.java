/*
 * Holds the Value and Description tabs for the currently selected variable; the editors come from
 * the subclass factories. setCurrentVariable stores the config and then refreshes both tabs.
 * createContent, which stopEditing also calls, writes the value tab back only while a variable is
 * set.
 */
package com.install4j.variables.editor;

import com.install4j.definitiontree.ConfigTreePanel;
import com.install4j.definitiontree.DefinitionPanel;
import com.install4j.definitiontree.TabbedConfigPanel;

import org.jetbrains.annotations.NotNull;

/**
 * The tabs that edit the selected variable: its value and its description, plus the tabs a
 * subclass adds.
 */
public abstract class VariablePropertiesEditor<C, T extends ConfigTreePanel> extends TabbedConfigPanel<C, T> {

    private FlagValueEditor<C, T> valueEditor;
    private DescriptionEditor<C, T> descriptionEditor;

    @SuppressWarnings("unchecked")
    protected VariablePropertiesEditor(VariableSelectionPanel handler) {
        super((DefinitionPanel) handler);
    }

    protected abstract FlagValueEditor createValueEditor();

    @NotNull
    protected abstract DescriptionEditor createDescriptionEditor();

    @Override
    @SuppressWarnings("unchecked")
    protected void createTabs() {
        super.createTabs();
        // The fields are filled here, and layoutPanel reads them in addTab, so createTabs has to
        // run before layoutPanel.
        valueEditor = createValueEditor();
        descriptionEditor = createDescriptionEditor();
    }

    @Override
    protected void layoutPanel() {
        super.layoutPanel();
        addTab("Value", valueEditor);
        addTab("Description", descriptionEditor);
    }

    public C getCurrentVariable() {
        return getConfig();
    }

    public void setConfiguration(C config) {
        setCurrentVariable(config);
    }

    /**
     * The config is set before the tabs update, because the two updateView calls read the new
     * config.
     */
    public void setCurrentVariable(C variable) {
        setConfig(variable);
        valueEditor.updateView();
        descriptionEditor.updateView();
    }

    /**
     * Writes pending values of the tabs to the current variable.
     */
    @Override
    public void createContent() {
        // With no variable selected, nothing is written; only the value tab's save is called here.
        if (getConfig() != null) {
            valueEditor.save();
        }
    }

    /**
     * Another name for createContent, so ending an edit writes the value tab to the current
     * variable.
     */
    public void stopEditing() {
        createContent();
    }
}
