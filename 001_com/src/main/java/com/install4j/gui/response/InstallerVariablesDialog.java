/*
 * Dialog for editing the installer variables of one application. It supplies the installer
 * variable view as its selection panel. setContext hands the chosen application config to that
 * view's pane and names the config in the title.
 */
package com.install4j.gui.response;

import com.install4j.config.beans.ApplicationConfig;
import com.install4j.ui.MainFrame;
import com.install4j.variables.editor.VariableEditorDialog;
import com.install4j.variables.editor.VariableSelectionPanel;

import java.awt.Window;

public class InstallerVariablesDialog extends VariableEditorDialog {
    public InstallerVariablesDialog(MainFrame context, Window parent) {
        super(context, parent);
    }

    /**
     * The selected node must be the InstallerVariablesPane built by that view. For a config whose
     * toString is Main, the title becomes the base title followed by For "Main".
     */
    public void setContext(ApplicationConfig context) {
        ((InstallerVariablesPane) getPanel().getSelectedNode()).setContext(context);

        setTitle(getTitleText() + " For \"" + context.toString() + "\"");
    }

    @Override
    protected VariableSelectionPanel createSelectionPanel() {
        return new InstallerVariablesView(getProject(), this);
    }
}
