package com.welneria.codeeditor.analysis;

import java.io.Serializable;

/**
 * The name to write in code for a type, and the import that was added for it, or null.
 */
public class ImportChange implements Serializable {
    private final String name;
    private final String addedImport;

    public ImportChange(String name, String addedImport) {
        this.name = name;
        this.addedImport = addedImport;
    }

    public String getName() {
        return name;
    }

    public String getAddedImport() {
        return addedImport;
    }
}
