/*
 * Wraps an InstallerVariable in a ConfigNode and adds no behaviour to the base node.
 */
package com.install4j.gui.response;

import com.install4j.config.variables.InstallerVariable;
import com.install4j.variables.editor.ConfigNode;

public class ResponseFileVariableModel extends ConfigNode<InstallerVariable> {
    public ResponseFileVariableModel(InstallerVariable variable) {
       super(variable);
    }
}
