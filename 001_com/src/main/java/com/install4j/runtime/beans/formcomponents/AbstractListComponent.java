package com.install4j.runtime.beans.formcomponents;

/**
 * Base of form components that let the user choose among list entries.
 */
public abstract class AbstractListComponent extends LeadingLabelComponent {
    private String variableName = "";
    private String[] listEntries = new String[0];

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public String[] getListEntries() {
        return listEntries;
    }

    public void setListEntries(String[] listEntries) {
        this.listEntries = listEntries;
    }
}
