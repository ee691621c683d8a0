/*
 * Tree model for the installer variables pane. It wraps each InstallerVariable in a
 * ResponseFileVariableModel node and unwraps it again when the base model asks for the config
 * behind a node.
 */
package com.install4j.gui.response;

import com.install4j.config.variables.InstallerVariable;
import com.install4j.config.variables.Variable;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.variables.editor.ConfigNode;
import com.install4j.variables.editor.VariableTreeView;

public class InstallerVariablesTreeModel extends VariableTreeView {
    public InstallerVariablesTreeModel(InstallerVariablesPane def) {
        super(def);
    }

    protected ResponseFileVariableModel createVariableItem(Object object) {
        return new ResponseFileVariableModel(((InstallerVariable) object));
    }

    /**
     * Casts without checking, so the node must be a ResponseFileVariableModel.
     */
    protected InstallerVariable getVariable(ConfigTreeNode category) {
        return ((ResponseFileVariableModel) category).getVariable();
    }

    @Override
    protected Variable getConfigFromNode(ConfigTreeNode node) {
        return getVariable(node);
    }

    @Override
    protected ConfigNode createVariableNode(Object object) {
        return createVariableItem(object);
    }
}
