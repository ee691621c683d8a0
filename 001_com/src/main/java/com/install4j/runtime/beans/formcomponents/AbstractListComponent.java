/*
 * Holds the list settings of a form component as plain bean properties: the entries, the initial
 * selection index, a selection change script, the target variable name and horizontal filling.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beans.ScriptProperty;

/**
 * Base of form components that let the user choose among list entries.
 */
public abstract class AbstractListComponent extends LeadingLabelComponent {
    private boolean fillHorizontal;
    /**
     * Starts at 0, the first entry.
     */
    private int initiallySelectedIndex;
    private ScriptProperty selectionChangedScript;
    private String variableName = "";
    /**
     * Empty, not null, until entries are set.
     */
    private String[] listEntries = new String[0];

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public String[] getListEntries() {
        // The array is returned as stored, not copied, so changes to it reach this component.
        return listEntries;
    }

    public void setListEntries(String[] listEntries) {
        // Stores the caller's array itself.
        this.listEntries = listEntries;
    }

    public boolean isFillHorizontal() {
        return fillHorizontal;
    }

    public void setFillHorizontal(boolean fillHorizontal) {
        this.fillHorizontal = fillHorizontal;
    }

    public int getInitiallySelectedIndex() {
        return initiallySelectedIndex;
    }

    public void setInitiallySelectedIndex(int initiallySelectedIndex) {
        this.initiallySelectedIndex = initiallySelectedIndex;
    }

    public ScriptProperty getSelectionChangedScript() {
        return selectionChangedScript;
    }

    public void setSelectionChangedScript(ScriptProperty selectionChangedScript) {
        this.selectionChangedScript = selectionChangedScript;
    }
}
