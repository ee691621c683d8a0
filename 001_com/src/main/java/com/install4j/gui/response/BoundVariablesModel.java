/*
 * Fills the response-file variable tree with the installer variables of the application chosen in
 * ResponseFileDialog. When the tree is not editable, system variables are added first.
 */
package com.install4j.gui.response;

import com.welneria.internal.gui.registry.RegistryNode;
import com.install4j.config.ConfigConstants;
import com.install4j.editor.variables.VariableTreeModel;

public class BoundVariablesModel extends VariableTreeModel {
    public BoundVariablesModel(ResponseFileDialog variableSelectorDialog) {
        super(variableSelectorDialog);
    }

    @Override
    protected void populate() {
        if (!isEditable()) {
            addSystemVariables(ConfigConstants.SYSTEM_VARIABLES);
        }
        // The constructor only accepts a ResponseFileDialog, which makes this cast hold; the
        // dialog's selected application must be non-null here.
        addVariableNodes(((ResponseFileDialog) getDialog()).getSelectedApplication().getVariableSet().getVariables(), (RegistryNode) root);
    }
}
