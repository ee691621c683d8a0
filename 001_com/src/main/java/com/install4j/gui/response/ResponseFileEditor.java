/*
 * Properties editor for installer variables that adds a "Response File" tab backed by
 * ResponseCommentPanel. The panel follows the base editor's steps: it is created in createTabs,
 * added as a tab in layoutPanel, refreshed in setCurrentVariable and saved in createContent after
 * the base content is saved. Values are edited with a VariableValuePanel.
 */
package com.install4j.gui.response;

import com.install4j.config.variables.InstallerVariable;
import com.install4j.variables.editor.DescriptionEditor;
import com.install4j.variables.editor.FlagValueEditor;
import com.install4j.variables.editor.VariablePropertiesEditor;

import org.jetbrains.annotations.NotNull;

public class ResponseFileEditor extends VariablePropertiesEditor<InstallerVariable, InstallerVariablesPane> {
    private ResponseCommentPanel commentPanel;

    public ResponseFileEditor(InstallerVariablesView variableProvider) {
        super(variableProvider);
    }

    @Override
    protected void createTabs() {
        super.createTabs();
        // Created here because layoutPanel adds it as a tab and setCurrentVariable updates it, so
        // it must exist before either runs.
        commentPanel = new ResponseCommentPanel(this);
    }

    @Override
    protected void layoutPanel() {
        super.layoutPanel();
        addTab("Response File", commentPanel);
    }

    protected VariableValuePanel createBoundModel() {
        return new VariableValuePanel(this);
    }

    @Override
    protected @NotNull DescriptionEditor createDescriptionEditor() {
        return new DescriptionEditor<>(this);
    }

    @Override
    public void setCurrentVariable(InstallerVariable variable) {
        super.setCurrentVariable(variable);
        // Updates the tab's comment and checkbox for the variable that was just set.
        commentPanel.updateView();
    }

    @Override
    public void createContent() {
        super.createContent();
        // saveToModel writes into the panel's config, so it is skipped when no variable is
        // current.
        if (getCurrentVariable() != null) {
            commentPanel.saveToModel();
        }
    }

    @Override
    protected FlagValueEditor createValueEditor() {
        // Each call builds a new VariableValuePanel through createBoundModel.
        return createBoundModel();
    }
}
