/*
 * Holds the settings that text form components share: the variable name, the initial text read
 * through replaceVariables, and a flag for checking empty input, which this class only stores.
 */
package com.install4j.runtime.beans.formcomponents;

/**
 * Base of form components where the user enters text that is saved to a variable.
 */
public abstract class TextComponent extends LeadingLabelComponent {
    private boolean checkIfEmpty;
    private String variableName = "";
    private String initialText = "";

    /**
     * Returned raw, without variable replacement, unlike the initial text.
     */
    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public String getInitialText() {
        return replaceVariables(initialText);
    }

    public void setInitialText(String initialText) {
        this.initialText = initialText;
    }

    public boolean isCheckIfEmpty() {
        return checkIfEmpty;
    }

    public void setCheckIfEmpty(boolean checkIfEmpty) {
        this.checkIfEmpty = checkIfEmpty;
    }
}
