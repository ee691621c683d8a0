package com.install4j.editor.variables;

import com.welneria.internal.gui.registry.RegistryNode;
import com.welneria.internal.gui.registry.RegistryTreeModel;
import com.install4j.config.ProjectConfig;
import com.install4j.config.variables.ValueContext;

import java.util.List;

/**
 * Tree of the variables that a variable selector offers. Subclasses fill it in populate().
 */
public abstract class VariableTreeModel extends RegistryTreeModel {
    private static final String SYSTEM_VARIABLES = "System variables";

    private final VariableSelectorDialog dialog;

    protected VariableTreeModel(VariableSelectorDialog dialog) {
        this.dialog = dialog;
    }

    protected abstract void populate();

    public VariableSelectorDialog getDialog() {
        return dialog;
    }

    /**
     * True when the selected variable will be assigned, so system variables are left out.
     */
    protected boolean isEditable() {
        return dialog.isHideSystemVariables();
    }

    protected ProjectConfig getProject() {
        return dialog.getFrame().getProject2();
    }

    /**
     * Builds the tree anew.
     */
    public void rebuild() {
        ((RegistryNode) root).removeAllChildren();
        populate();
        reload();
    }

    /**
     * Adds the system variables below a "System variables" node, grouped by their category.
     */
    protected void addSystemVariables(List<? extends ValueContext> variables) {
        RegistryNode systemNode = getOrAddLeaf(SYSTEM_VARIABLES, (RegistryNode) root);
        for (ValueContext variable : variables) {
            insertSorted(new VariableNode(variable), getCategoryNode(variable, systemNode));
        }
    }

    /**
     * Adds the variables below the given node; a variable with the category "a/b" goes below
     * the nodes a and b.
     */
    protected void addVariableNodes(List<?> variables, RegistryNode parent) {
        for (Object variable : variables) {
            insertSorted(new VariableNode((ValueContext) variable), getCategoryNode(variable, parent));
        }
    }

    private RegistryNode getCategoryNode(Object variable, RegistryNode parent) {
        RegistryNode node = parent;
        if (variable instanceof ValueContext) {
            String category = ((ValueContext) variable).getCategory();
            if (category != null) {
                for (String segment : category.split("/")) {
                    if (!segment.isEmpty()) {
                        node = getOrAddLeaf(segment, node);
                    }
                }
            }
        }
        return node;
    }

    /**
     * Appends a variable node after the groups of the parent.
     */
    protected void insertLeaf(RegistryNode node, RegistryNode parent) {
        parent.add(node);
    }
}
