/*
 * Tabbed property editor for one compiler variable, using PlatformOverridesPanel as its value
 * editor and adding a "Media Overrides" tab. createTabs creates the overrides panel, and
 * layoutPanel adds it as the last tab. setConfiguration, tab changes and stopEditing all pass
 * through to the overrides panel, so its table follows the selected variable and open cell edits
 * are ended.
 */
package com.install4j.compilervariables.ui;

import com.install4j.config.variables.CompilerVariable;
import com.install4j.variables.editor.DescriptionEditor;
import com.install4j.variables.editor.FlagValueEditor;
import com.install4j.variables.editor.VariablePropertiesEditor;

import org.jetbrains.annotations.NotNull;

public class CompilerVariablesTabs extends VariablePropertiesEditor<CompilerVariable, CompilerVariablesPane> {

    /**
     * Assigned in createTabs; layoutPanel, onTabChanged, setConfiguration and stopEditing all
     * dereference it, so createTabs has to run before any of them.
     */
    private MediaOverridesPanel overridesPanel;

    public CompilerVariablesTabs(CompilerVariablesEditorPane parent) {
        super(parent);
    }

    protected PlatformOverridesPanel createValuePanel() {
        return new PlatformOverridesPanel(this);
    }

    @Override
    protected @NotNull DescriptionEditor createDescriptionEditor() {
        return new DescriptionEditor<>(this);
    }

    @Override
    protected void createTabs() {
        super.createTabs();
        overridesPanel = new MediaOverridesPanel(this);
    }

    @Override
    protected void layoutPanel() {
        super.layoutPanel();
        addTab(MediaOverridesPanel.TITLE, overridesPanel);
    }

    @Override
    protected void onTabChanged() {
        super.onTabChanged();
        // A tab switch ends any open cell edit in the override table. When the new tab is the
        // overrides tab, the other editors' edits are ended too and the table is rebuilt from the
        // current media files.
        overridesPanel.stopEditing();
        if (getTabs().getSelectedComponent() == overridesPanel) {
            stopEditing();
            overridesPanel.updateView();
        }
    }

    @Override
    public void setConfiguration(CompilerVariable config) {
        super.setConfiguration(config);
        // Rebuilds the override rows for the variable that was just set.
        overridesPanel.updateView();
    }

    @Override
    public void stopEditing() {
        super.stopEditing();
        overridesPanel.stopEditing();
    }

    @Override
    protected FlagValueEditor createValueEditor() {
        return createValuePanel();
    }
}
