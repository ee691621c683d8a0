/*
 * Tree node wrapping a single CompilerVariable; CompilerVariableTreeModel creates these nodes and
 * CompilerVariablesEditorPane unwraps them on selection.
 */
package com.install4j.compilervariables.ui;

import com.install4j.config.variables.CompilerVariable;
import com.install4j.variables.editor.ConfigNode;

public class MediaOverrideNode extends ConfigNode<CompilerVariable> {
    public MediaOverrideNode(CompilerVariable config) {
        super(config);
    }
}
