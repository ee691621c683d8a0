/*
 * Stores raw path texts for a chooser component and resolves variables in them on each get. The
 * center component is a text field filled with the resolved initial path.
 */
package com.install4j.runtime.beans.formcomponents;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Base of form components where the user enters or chooses a path that is saved to a variable.
 */
public abstract class AbstractFileChooserComponent extends LeadingLabelComponent {
    /**
     * The fields keep unreplaced text; the getters below return it with variables replaced.
     */
    private String initialBrowserDirectory = "";
    private String initialFile = "";
    private String variableName = "";
    private String initialPath = "";

    /**
     * Returned as stored, without variable replacement.
     */
    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public String getInitialPath() {
        return replaceVariables(initialPath);
    }

    public void setInitialPath(String initialPath) {
        this.initialPath = initialPath;
    }

    @Override
    public JComponent createCenterComponent() {
        // Creates a new field on each call, using the initial path as resolved at that moment.
        return new JTextField(getInitialPath());
    }

    public String getInitialBrowserDirectory() {
        return replaceVariables(initialBrowserDirectory);
    }

    public void setInitialBrowserDirectory(String initialBrowserDirectory) {
        this.initialBrowserDirectory = initialBrowserDirectory;
    }

    public String getInitialFile() {
        return replaceVariables(initialFile);
    }

    public void setInitialFile(String initialFile) {
        this.initialFile = initialFile;
    }
}
