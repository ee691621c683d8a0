package com.welneria.codeeditor.script;

import java.io.File;
import java.io.Serializable;

/**
 * A library for the code editor's analysis: a jar and the archive with its sources, or null.
 */
public class EditorAnnotation implements Serializable {
    private final File file;
    private final File sourceFile;

    public EditorAnnotation(File file, File sourceFile) {
        this.file = file;
        this.sourceFile = sourceFile;
    }

    public File getFile() {
        return file;
    }

    public File getSourceFile() {
        return sourceFile;
    }
}
