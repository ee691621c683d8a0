/*
 * Fills the launcher runtime variable tree with one VariableNode for each entry of
 * ProjectConfig2.LAUNCHER_VARIABLES, added directly under the root in that list's order.
 */
package com.install4j.launcher.dialog;

import com.welneria.internal.gui.registry.RegistryNode;
import com.install4j.config.ProjectConfig2;
import com.install4j.config.variables.ValueContext;
import com.install4j.editor.variables.VariableNode;
import com.install4j.editor.variables.VariableTreeModel;

public class LauncherRuntimeVariableTreeBuilder extends VariableTreeModel {
    public LauncherRuntimeVariableTreeBuilder(LauncherRuntimeVariableDialog dialog) {
        super(dialog);
    }

    @Override
    protected void populate() {
        // Assumes the inherited root is a RegistryNode; any other root type fails here with a
        // ClassCastException.
        RegistryNode projectNode = (RegistryNode) root;
        for (ValueContext vc : ProjectConfig2.LAUNCHER_VARIABLES) {
            VariableNode node = new VariableNode(vc);
            projectNode.add(node);
        }
    }
}
