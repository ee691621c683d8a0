/*
 * Reads and writes the description text of the edited variable, with fixed header and footer
 * texts.
 */
package com.install4j.variables.editor;

import com.install4j.config.variables.Variable;
import com.install4j.definitiontree.ConfigTreePanel;
import com.install4j.definitiontree.DescriptionPanel;
import com.install4j.definitiontree.TabbedConfigPanel;

/**
 * The description tab of a variable.
 */
public class DescriptionEditor<C, T extends ConfigTreePanel> extends DescriptionPanel<C, T> {

    public DescriptionEditor(TabbedConfigPanel<C, ? extends T> tabPanel) {
        super(tabPanel);
    }

    @Override
    protected String getDescription() {
        // Casts the current config to Variable; a config of any other type throws
        // ClassCastException.
        return ((Variable) getConfig()).getDescription();
    }

    @Override
    protected void setDescription(String description) {
        ((Variable) getConfig()).setDescription(description);
    }

    @Override
    protected String getHeaderText() {
        // Header text shown above the description field.
        return "Describe the purpose of the variable. The description is for your own documentation and is not used at runtime.";
    }

    @Override
    protected String getFooterText() {
        return "Variable description";
    }
}
