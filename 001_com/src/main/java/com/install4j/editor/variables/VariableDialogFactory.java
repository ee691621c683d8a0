package com.install4j.editor.variables;

import com.install4j.ui.MainFrame;
import com.melmedor.config.TransformableConfig;
import com.install4j.config.variables.VariableScope;

import java.awt.Window;

/**
 * Opens the variable selector dialogs of a project window.
 */
public interface VariableDialogFactory {

    /**
     * The selector for variables of the given scope, parented to the given window.
     */
    VariableSelectorDialog createDialog(Window parent, VariableScope scope);

    TransformableConfig getBaseConfig();

    /** The project window the dialogs belong to. */
    MainFrame getMainFrame();
}
