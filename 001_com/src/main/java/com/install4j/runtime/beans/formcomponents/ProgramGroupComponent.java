/*
 * Shows an editable text field in the center of a form row, filled with the program group name
 * after variable replacement. It also holds settings for the all-users choice, an initial group, a
 * warning when the group exists and the variable name. This class only stores and returns those
 * settings, with the string ones passed through replaceVariables when read.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.formcomponents.AbstractFormComponent;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Lets the user choose the Windows program group; the name is saved to a variable.
 */
public class ProgramGroupComponent extends AbstractFormComponent {
    private boolean allUsers;
    private String initialProgramGroup = "";
    private boolean showWarningIfExists;
    private String variableName = "";
    private String programGroupName = "";

    public String getProgramGroupName() {
        return replaceVariables(programGroupName);
    }

    public void setProgramGroupName(String programGroupName) {
        this.programGroupName = programGroupName;
    }

    @Override
    public JComponent createCenterComponent() {
        // The field takes the replaced name once, when it is built, so a later change to the
        // property does not reach a field that already exists.
        return new JTextField(getProgramGroupName());
    }

    public boolean isAllUsers() {
        return allUsers;
    }

    public void setAllUsers(boolean allUsers) {
        this.allUsers = allUsers;
    }

    public String getInitialProgramGroup() {
        return replaceVariables(initialProgramGroup);
    }

    public void setInitialProgramGroup(String initialProgramGroup) {
        this.initialProgramGroup = initialProgramGroup;
    }

    public boolean isShowWarningIfExists() {
        return showWarningIfExists;
    }

    public void setShowWarningIfExists(boolean showWarningIfExists) {
        this.showWarningIfExists = showWarningIfExists;
    }

    public String getVariableName() {
        return replaceVariables(variableName);
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }
}
