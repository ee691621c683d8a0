package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.formcomponents.AbstractFormComponent;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Lets the user choose the Windows program group; the name is saved to a variable.
 */
public class ProgramGroupComponent extends AbstractFormComponent {
    private String programGroupName = "";

    public String getProgramGroupName() {
        return replaceVariables(programGroupName);
    }

    public void setProgramGroupName(String programGroupName) {
        this.programGroupName = programGroupName;
    }

    @Override
    public JComponent createCenterComponent() {
        return new JTextField(getProgramGroupName());
    }
}
