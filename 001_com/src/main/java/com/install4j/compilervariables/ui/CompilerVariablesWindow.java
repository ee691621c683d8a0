/*
 * Dialog that hosts a CompilerVariablesEditorPane for editing compiler variables, opened from
 * CompilerVariablesDialog.editValue; the pane gets this window as its modification listener and a
 * null view.
 */
package com.install4j.compilervariables.ui;

import com.welneria.internal.gui.BaseDialog;
import com.install4j.ui.MainFrame;
import com.install4j.variables.editor.VariableEditorDialog;
import com.install4j.variables.editor.VariableSelectionPanel;

public class CompilerVariablesWindow extends VariableEditorDialog {
    public CompilerVariablesWindow(MainFrame project, BaseDialog dialog) {
        super(project, dialog);
    }

    @Override
    protected VariableSelectionPanel createSelectionPanel() {
        return new CompilerVariablesEditorPane(getProject(), null, this);
    }
}
