/*
 * Undoable rename of a predefined variable. Undo first records the name the variable has at that
 * moment and then restores the old name, and redo applies that recorded name. Each step refreshes
 * the panel's variable display.
 */
package com.install4j.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.UndoableComponentEdit;
import com.melmedor.undo.ViewItemAction;
import com.install4j.config.VariableSet;
import com.install4j.editor.application.PredefinedVariablesPanel;

import javax.swing.JButton;

public class VariableChange extends UndoableComponentEdit {
    private VariableSet variable;
    private String oldName;
    private PredefinedVariablesPanel panel;
    private String currentName;

    public VariableChange(VariableSet variable, String oldValue, JButton undoButton, ViewItemAction viewAction, PredefinedVariablesPanel panel, String name, UndoConfigHandler undoConfig, boolean simpleName) {
        super(name, viewAction, undoButton, undoConfig, simpleName);
        this.variable = variable;
        // The constructor's oldValue argument is the name before the edit.
        this.oldName = oldValue;
        this.panel = panel;
    }

    @Override
    protected void undoChange() {
        // This is captured here, not in the constructor, so redo has no name to apply until an
        // undo has run.
        currentName = variable.getName();
        applyName(oldName);
    }

    @Override
    protected void redoChange() {
        applyName(currentName);
    }

    private void applyName(String name) {
        variable.setName(name);
        // The panel is refreshed after setName, so it shows the new name.
        panel.refreshVariables();
    }
}
