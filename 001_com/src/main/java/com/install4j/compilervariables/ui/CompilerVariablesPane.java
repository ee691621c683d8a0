/*
 * Tree of the project's compiler variable definitions, edited through add, rename, remove, paste
 * and drag operations recorded for undo. Its data is the compiler variable list from the open
 * project's application settings, shown through CompilerVariableTreeModel. The overrides supply
 * the compiler scope, the system variable names, the transfer flavor name, the add action and the
 * wording of each undo entry.
 */
package com.install4j.compilervariables.ui;

import com.install4j.config.ProjectConfig2;
import com.install4j.config.variables.CompilerVariable;
import com.install4j.config.variables.ConfigBase;
import com.install4j.config.variables.VariableList;
import com.install4j.config.variables.VariableScope;
import com.install4j.config.VariableSet;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.DefinitionPanel;
import com.install4j.definitiontree.DefinitionTreeModel;
import com.install4j.definitiontree.FolderNode;
import com.install4j.b.d.b.d.actions.NewContentAction;
import com.install4j.variables.editor.VariableNameTree;

import java.util.List;

public class CompilerVariablesPane extends VariableNameTree {
    public CompilerVariablesPane(DefinitionPanel handler) {
        super(handler);
    }

    @Override
    public VariableScope getVariableType() {
        return VariableScope.COMPILER;
    }

    public VariableList getConfig() {
        // Read from the frame's current project on each call rather than cached, so it follows
        // whichever project is loaded.
        return getFrame().getProjectConfig().getApplicationSettings().getCompilerVariables();
    }

    @Override
    protected DefinitionTreeModel createTreeModel() {
        // Supplies the model that wraps each CompilerVariable in a MediaOverrideNode.
        return new CompilerVariableTreeModel(this);
    }

    @Override
    protected List<String> getSystemVariableNames() {
        return ProjectConfig2.COMPILER_SYSTEM_VARIABLE_NAMES;
    }

    @Override
    protected NewContentAction createNewContentAction() {
        return new AddCompilerVariableAction(this);
    }

    @Override
    protected String getDataFlavorName() {
        return "compilerVariables";
    }

    @Override
    protected String getUndoAddedFolderText(FolderNode node) {
        return "Added compiler variables folder";
    }

    @Override
    protected String getUndoAddedText(ConfigTreeNode node) {
        return "Added compiler variable";
    }

    @Override
    protected String getUndoRenameFolderText(ConfigTreeNode node) {
        return "Edited compiler variable folder name";
    }

    @Override
    protected String getUndoRenameText(ConfigTreeNode node) {
        return "Edited compiler variable";
    }

    @Override
    protected String getUndoRemovedText(int n) {
        // The wording depends on the count: n = 3 gives "Removed 3 compiler variable nodes", while
        // n = 1, or any n below 2, gives the singular text with no number.
        return n > 1 ? "Removed " + n + " compiler variable nodes" : "Removed compiler variable node";
    }

    @Override
    protected String getUndoPastedText(int n) {
        // Same singular/plural rule as for removal.
        return n > 1 ? "Pasted " + n + " compiler variable nodes" : "Pasted compiler variable node";
    }

    @Override
    protected String getUndoDraggedText(int n) {
        // Same singular/plural rule as for removal and pasting.
        return n > 1 ? "Dragged " + n + " compiler variable nodes" : "Dragged compiler variable node";
    }

    protected CompilerVariable newConfigInstance() {
        // Each call creates a new variable tied to the project config that is current at that
        // moment.
        return new CompilerVariable(getFrame().getProjectConfig());
    }


    @Override
    protected CompilerVariable getSelectedConfig() {
        return newConfigInstance();
    }

    @Override
    public ConfigBase getConfigSet() {
        return getConfig();
    }

    /**
     * Only sets the label and tooltip; the behavior of adding content comes from NewContentAction.
     */
    private static class AddCompilerVariableAction extends NewContentAction {
        public AddCompilerVariableAction(CompilerVariablesPane tree) {
            super(tree);
            setLocalizedName("Add Compiler Variable");
            putValue(SHORT_DESCRIPTION, "Add a compiler variable to the tree of compiler variables");
        }
    }
}
