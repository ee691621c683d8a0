/*
 * Adapts the generic variable tree view to compiler variables: each config object is wrapped in a
 * MediaOverrideNode, and each node is read back as its CompilerVariable. The casts in toNode and
 * getCompilerConfig require that only CompilerVariable objects and MediaOverrideNode nodes reach
 * them; anything else throws ClassCastException.
 */
package com.install4j.compilervariables.ui;

import com.install4j.config.variables.CompilerVariable;
import com.install4j.config.VariableSet;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.variables.editor.ConfigNode;
import com.install4j.variables.editor.VariableTreeView;

/**
 * Maps CompilerVariable objects to MediaOverrideNode tree nodes and back.
 */
public class CompilerVariableTreeModel extends VariableTreeView {
    public CompilerVariableTreeModel(CompilerVariablesPane editor) {
        super(editor);
    }

    protected MediaOverrideNode toNode(Object o) {
        return new MediaOverrideNode((CompilerVariable) o);
    }

    protected CompilerVariable getCompilerConfig(ConfigTreeNode node) {
        return ((MediaOverrideNode) node).getConfig();
    }

    @Override
    protected CompilerVariable getConfigFromNode(ConfigTreeNode node) {
        return getCompilerConfig(node);
    }

    @Override
    protected ConfigNode createVariableNode(Object config) {
        return toNode(config);
    }
}
