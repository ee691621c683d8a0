/*
 * Fills the local environment variable selector's tree with one leaf per environment variable name
 * of the running process. The leaves carry no values; LocalEnvVariablesEditor.formatValue looks
 * them up when they are displayed.
 */
package com.install4j.gui.env;

import com.welneria.internal.gui.registry.RootNode;
import com.install4j.config.variables.VariableDefinition;
import com.install4j.editor.variables.VariableNode;
import com.install4j.editor.variables.VariableTreeModel;

public class LocalEnvTreeModel extends VariableTreeModel {
    public LocalEnvTreeModel(LocalEnvVariablesEditor localEnvVariablesEditor) {
        super(localEnvVariablesEditor);
    }

    @Override
    protected void populate() {
        RootNode rootNode = (RootNode) root;
        for (String key : System.getenv().keySet()) {
            // The definition's value is left empty because the current value is read again from
            // System.getenv in formatValue, so it reflects the environment at display time.
            insertLeaf(new VariableNode(new VariableDefinition(key, "")), rootNode);
        }
    }
}
