package com.install4j.extensions.json;

import com.install4j.api.actions.AbstractInstallAction;

import java.io.File;

/**
 * Base of the actions that read a JSON file through a JSONPath expression into an installer
 * variable. The reading itself is done by the installer runtime.
 */
public abstract class AbstractJsonReadAction extends AbstractInstallAction {
    private File file;
    private String jsonPath = "";
    private String variableName = "";

    public File getFile() {
        return file == null ? null : new File(replaceVariables(file.getPath()));
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getJsonPath() {
        return replaceVariables(jsonPath);
    }

    public void setJsonPath(String jsonPath) {
        this.jsonPath = jsonPath;
    }

    public String getVariableName() {
        return replaceVariables(variableName);
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }
}
