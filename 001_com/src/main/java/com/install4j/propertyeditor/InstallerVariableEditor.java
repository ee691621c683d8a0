package com.install4j.propertyeditor;

import com.melmedor.ui.variables.VariableButtonFactory;

import javax.swing.JTextField;

/**
 * Text cell editor for the name of an installer variable: its variable button inserts the bare
 * name of a predefined or bound installer variable.
 */
public class InstallerVariableEditor extends TextFieldCellEditor2 {

    public InstallerVariableEditor(VariableButtonFactory decorator) {
        super(String.class, decorator, true, false, false);
    }

    @Override
    protected void applyVariableHints(JTextField textField) {
        super.applyVariableHints(textField);
        textField.putClientProperty(VariableButtonFactory.INSTALLER_VARIABLE_NAME, Boolean.TRUE);
        textField.putClientProperty(VariableButtonFactory.HIDE_SYSTEM_VARIABLES, Boolean.TRUE);
    }
}
