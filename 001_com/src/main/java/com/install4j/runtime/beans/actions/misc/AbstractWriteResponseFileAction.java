/*
 * Holds what a response-file action writes and where it writes it: the target file and two lists
 * of variable names, one of which variableSelectionMode picks. With the default EXCLUDE and an
 * empty excluded list, the lists leave no variable out.
 */
package com.install4j.runtime.beans.actions.misc;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.runtime.beans.SystemLoaded;

import java.io.File;

/**
 * Base of actions that write installer variables to a response file.
 */
public abstract class AbstractWriteResponseFileAction extends AbstractInstallAction implements SystemLoaded {
    /**
     * Both arrays are stored and returned as they are, without copying, so changes made to a
     * returned array reach the action.
     */
    private String[] excludedVariables = new String[0];
    private File file;
    private String[] includedVariables = new String[0];
    private VariableSelectionMode variableSelectionMode = VariableSelectionMode.EXCLUDE;

    public String[] getExcludedVariables() {
        return excludedVariables;
    }

    public void setExcludedVariables(String[] excludedVariables) {
        this.excludedVariables = excludedVariables;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String[] getIncludedVariables() {
        return includedVariables;
    }

    public void setIncludedVariables(String[] includedVariables) {
        this.includedVariables = includedVariables;
    }

    public VariableSelectionMode getVariableSelectionMode() {
        return variableSelectionMode;
    }

    public void setVariableSelectionMode(VariableSelectionMode variableSelectionMode) {
        this.variableSelectionMode = variableSelectionMode;
    }
}
