/*
 * Shows the variables of one scope as a tree, with each name followed by its non-empty value in
 * the note color. The add action creates a node from getSelectedConfig. Name edits on variable
 * nodes are checked first against getSystemVariableNames and then against every other variable
 * node in the tree. A rejected edit shows a warning and puts the old name back before the generic
 * validation in the superclass runs.
 */
package com.install4j.variables.editor;

import com.welneria.internal.gui.ValidatedEditor;
import com.install4j.Dialogs;
import com.install4j.config.variables.ConfigBase;
import com.install4j.config.variables.Variable;
import com.install4j.config.variables.VariableScope;
import com.install4j.definitiontree.ConfigTreePanel;
import com.install4j.definitiontree.DefinitionPanel;
import com.install4j.definitiontree.DefinitionTreeCellRenderer;
import com.install4j.definitiontree.RefreshableConfigNode;
import com.jidesoft.swing.StyledLabelBuilder;

import java.util.Enumeration;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree of the variables of one scope. Variable names must be unique in the whole tree and must
 * not be the name of a system variable.
 */
public abstract class VariableNameTree extends ConfigTreePanel {

    protected VariableNameTree(DefinitionPanel handler) {
        super(handler);
    }

    public abstract VariableScope getVariableType();

    protected abstract List<String> getSystemVariableNames();

    /**
     * A new variable for the add action.
     */
    protected abstract Object getSelectedConfig();

    /**
     * The variables that the tree shows and edits.
     */
    public abstract ConfigBase getConfigSet();

    @Override
    public void newContent() {
        // Adds a standard node for the config that getSelectedConfig returns, passing null as the
        // second argument.
        newStandardNode(getSelectedConfig(), null);
    }

    @Override
    protected DefinitionTreeCellRenderer createRenderer() {
        return new DefinitionTreeCellRenderer(this) {
            @Override
            protected void handleContentNode(RefreshableConfigNode node, StyledLabelBuilder builder) {
                // Only variable nodes get the custom label; other nodes are left as the builder
                // holds them.
                if (node instanceof ConfigNode) {
                    Variable variable = (Variable) ((ConfigNode<?>) node).getConfig();
                    builder.add(variable.getName());
                    String value = variable.getValue();
                    // Example: a variable named "dir" with value "/opt" renders as dir [/opt],
                    // while a null or empty value renders only the name.
                    if (value != null && !value.isEmpty()) {
                        builder.add(" [" + value + "]", COLOR_NOTE);
                    }
                }
            }
        };
    }

    @Override
    protected String getIdsObjectName(boolean plural) {
        return plural ? "variables" : "variable";
    }

    @Override
    public boolean validate(ValidatedEditor edit, String newValue, Object oldName) {
        // The editing path is read from the tree, so when no cell is being edited, or the edited
        // node is not a variable node, the custom checks are skipped.
        TreePath editingPath = getTree().getEditingPath();
        if (editingPath != null && editingPath.getLastPathComponent() instanceof ConfigNode) {
            // The name is trimmed before both checks, so " HOME " is compared as "HOME".
            String name = newValue.trim();
            if (getSystemVariableNames().contains(name)) {
                Dialogs.showInfoDialog(getFrame(), "\"" + name + "\" is the name of a system variable.", null, JOptionPane.WARNING_MESSAGE);
                // Putting oldName back into the editor before returning false undoes the rejected
                // text.
                edit.setValue(oldName);
                return false;
            }
            // The edited node itself is excluded from the search, so keeping an unchanged name is
            // not reported as a duplicate.
            if (isVariableNameUsed(name, (TreeNode) editingPath.getLastPathComponent())) {
                Dialogs.showInfoDialog(getFrame(), "A variable with that name already exists.", null, JOptionPane.WARNING_MESSAGE);
                edit.setValue(oldName);
                return false;
            }
        }
        return super.validate(edit, newValue, oldName);
    }

    private boolean isVariableNameUsed(String name, TreeNode editingNode) {
        // Walks every node below the root depth first, so names in nested groups are checked too;
        // the comparison is exact and case sensitive.
        Enumeration<TreeNode> nodes = getTreeModel().getRootNode().depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            TreeNode node = nodes.nextElement();
            if (node != editingNode && node instanceof ConfigNode && ((ConfigNode<?>) node).getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
