package com.install4j.config.files;

import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

/**
 * A distribution tree entry whose files are named by a compiler variable: its value is split at
 * the path separator and each part becomes a file entry with the settings of this entry.
 */
public class CompilerVariableEntry extends FileEntry {
    public static final String VARIABLE_ENTRY_NAME = "variableEntry";

    private static final String VARIABLE_NAME = "variableName";
    private static final String PATH_SEPARATOR = "separator";
    private static final String DEFAULT_PATH_SEPARATOR = ";";

    private String variableName = "";
    private String pathSeparator = DEFAULT_PATH_SEPARATOR;

    public CompilerVariableEntry(TransformableConfig context) {
        super(context, VARIABLE_ENTRY_NAME);
    }

    public String getVariableName(boolean resolve) {
        return resolvePath(variableName, resolve);
    }

    public void setVariableName(String variableName) {
        firePropertyChange(VARIABLE_NAME, this.variableName, variableName);
        this.variableName = variableName;
    }

    /**
     * Used as a regular expression when the variable value is split.
     */
    public String getPathSeparator(boolean resolve) {
        return resolvePath(pathSeparator, resolve);
    }

    public void setPathSeparator(String pathSeparator) {
        firePropertyChange(PATH_SEPARATOR, this.pathSeparator, pathSeparator);
        this.pathSeparator = pathSeparator;
    }

    @Override
    protected void writeExtras(Element entryRoot) {
        writeAttribute(entryRoot, VARIABLE_NAME, variableName, "");
        writeAttribute(entryRoot, PATH_SEPARATOR, pathSeparator, DEFAULT_PATH_SEPARATOR);
    }

    @Override
    protected void readExtras(Element entryRoot) {
        variableName = readAttribute(entryRoot, VARIABLE_NAME, variableName);
        pathSeparator = readAttribute(entryRoot, PATH_SEPARATOR, pathSeparator);
    }
}
