/*
 * Configures the generic variable selector dialog for launcher runtime variables: the scope is
 * fixed to LAUNCHER_RUNTIME, and the tree model is a LauncherRuntimeVariableTreeBuilder that fills
 * the tree from the launcher variable list.
 */
package com.install4j.launcher.dialog;

import com.welneria.internal.gui.registry.RegistryTreeModel;
import com.install4j.config.variables.VariableScope;
import com.install4j.ui.MainFrame;
import com.install4j.editor.variables.VariableSelectorDialog;

import java.awt.Window;

public class LauncherRuntimeVariableDialog extends VariableSelectorDialog {

    public LauncherRuntimeVariableDialog(Window window, MainFrame mainframe) {
        super(window, mainframe);
    }

    @Override
    protected VariableScope getSelectedLabel() {
        return VariableScope.LAUNCHER_RUNTIME;
    }

    @Override
    protected String formatValue(String label) {
        return null;
    }

    @Override
    protected RegistryTreeModel createModel() {
        // A new model is built on each call, and it keeps a reference to this dialog.
        return new LauncherRuntimeVariableTreeBuilder(this);
    }

    @Override
    protected boolean collectSelectedValues() {
        return false;
    }

    @Override
    protected boolean collectSelectedNodes() {
        return false;
    }

    @Override
    protected boolean isFilterShown() {
        return false;
    }

}
