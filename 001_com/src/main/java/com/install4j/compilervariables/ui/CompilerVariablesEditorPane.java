/*
 * Editing panel for compiler variables that pairs a CompilerVariablesPane tree with
 * CompilerVariablesTabs for the selected variable's properties. The inherited factory hooks
 * createTree and createTreePanel delegate to createEditor and createTabs. onObjectSelected sends
 * selections of variable nodes to selectVariable.
 */
package com.install4j.compilervariables.ui;

import com.welneria.internal.gui.view.View2;
import com.welneria.internal.util.ModificationListener;
import com.install4j.ui.MainFrame;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.ConfigTreePanel;
import com.install4j.variables.editor.VariablePropertiesEditor;
import com.install4j.variables.editor.VariableSelectionPanel;

public class CompilerVariablesEditorPane extends VariableSelectionPanel {
    public CompilerVariablesEditorPane(MainFrame project, View2 view2, ModificationListener listener) {
        super(project, view2, listener);
    }

    protected CompilerVariablesPane createEditor() {
        return new CompilerVariablesPane(this);
    }

    protected CompilerVariablesTabs createTabs() {
        return new CompilerVariablesTabs(this);
    }

    @Override
    public void onObjectSelected(ConfigTreeNode node) {
        // A variable node is unwrapped to its CompilerVariable; folders and other nodes keep the
        // inherited selection handling.
        if (node instanceof MediaOverrideNode) {
            selectVariable(((MediaOverrideNode) node).getConfig());
        } else {
            super.onObjectSelected(node);
        }
    }

    @Override
    protected VariablePropertiesEditor createTreePanel() {
        return createTabs();
    }

    @Override
    protected ConfigTreePanel createTree() {
        return createEditor();
    }
}
