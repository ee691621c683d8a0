/*
 * Abstract StyleProperty for ExternalFile values that subclasses store as path strings, current
 * and default. The final getFile, getDefaultFile and setFile methods convert between the two
 * forms. An empty string stands for no file and reads back as null, and a null or blank file is
 * stored as an empty string.
 */
package com.install4j.beans.propertypanel;

import com.install4j.api.beans.ExternalFile;

import java.io.File;

public abstract class ExternalFileProperty extends StyleProperty<ExternalFile> {
    public ExternalFileProperty(String name) {
        this(name, 0);
    }

    public ExternalFileProperty(String name, Integer sortOrder) {
        super(name, ExternalFile.class, sortOrder);
        setConverterContext(EditorRegistry.externalFileContext);
    }

    protected abstract String getPathText();

    protected abstract String getDefaultPathText();

    protected abstract void setPathText(String file);

    public final ExternalFile getFile() {
        return toExternalFile(getPathText());
    }

    public final ExternalFile getDefaultFile() {
        return toExternalFile(getDefaultPathText());
    }

    public final void setFile(ExternalFile file) {
        setPathText(toPathString(file));
    }

    private String toPathString(File file) {
        // A whitespace-only path such as "  " is stored as "", while a non-blank path is kept
        // untrimmed.
        return file == null || file.getPath().trim().isEmpty() ? "" : file.getPath();
    }

    private ExternalFile toExternalFile(String value) {
        // Precondition: value must not be null, because isEmpty is called on it directly.
        return value.isEmpty() ? null : new ExternalFile(value);
    }

    public void setCurrentValue(ExternalFile file) {
        setFile(file);
    }

    public ExternalFile getCurrentValue() {
        return getDefaultFile();
    }

    public ExternalFile getDefaultValue() {
        return getFile();
    }
}
