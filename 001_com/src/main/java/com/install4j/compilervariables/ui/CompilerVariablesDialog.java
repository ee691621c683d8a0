/*
 * Selector dialog for compiler variables, backed by a CompilerVariableTree that shows each
 * variable's current value. formatValue turns a variable name into the displayed value. editValue
 * opens a CompilerVariablesWindow, created on first use and reused after that, and refresh also
 * refreshes that window once it exists.
 */
package com.install4j.compilervariables.ui;

import com.welneria.internal.gui.registry.RegistryTreeModel;
import com.melmedor.config.VariableException;
import com.install4j.config.variables.VariableScope;
import com.install4j.ui.MainFrame;
import com.install4j.editor.variables.VariableSelectorDialog;

import java.awt.Window;
import java.util.Objects;

public class CompilerVariablesDialog extends VariableSelectorDialog {
    /**
     * Null until the first editValue call; refresh checks for null so it works before any edit has
     * happened.
     */
    private CompilerVariablesWindow variablesWindow;

    public CompilerVariablesDialog(Window parent, MainFrame frame) {
        super(parent, frame);
    }

    @Override
    protected VariableScope getSelectedLabel() {
        return VariableScope.COMPILER;
    }

    @Override
    protected String formatValue(String value) {
        // "env." names are read from the environment of the build machine
        if (value.startsWith("env.")) {
            // For example, "env.HOME" looks up HOME on the build machine; an unset variable shows
            // as "" instead of null.
            return Objects.requireNonNullElse(System.getenv(value.substring("env.".length())), "");
        } else {
            try {
                // Any other name is resolved through the open project's variable resolver with an
                // empty first argument; a VariableException shows an empty value instead of
                // propagating.
                return getFrame().getProjectConfig().getVariableResolver().resolveVariable("", value);
            } catch (VariableException e) {
                return "";
            }
        }
    }

    @Override
    protected RegistryTreeModel createModel() {
        return new CompilerVariableTree(this);
    }

    @Override
    protected boolean collectSelectedValues() {
        return true;
    }

    @Override
    protected boolean collectSelectedNodes() {
        return true;
    }

    @Override
    protected void editValue() {
        // The window is kept after closing, so later edits reopen the same instance.
        if (variablesWindow == null) {
            variablesWindow = new CompilerVariablesWindow(getFrame(), this);
        }
        variablesWindow.setVisible(true);
        if (!variablesWindow.isCanceled()) {
            getSelectedItem();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if (variablesWindow != null) {
            variablesWindow.refreshPanel();
        }
    }
}
