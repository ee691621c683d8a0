/*
 * Lists three kinds of filesystem entries, each with a label, a default Unix mode and an HTML
 * description used as help text. The constructor builds the description from the plural type name,
 * the mode and the added sentence, and toString returns the short label shown in the UI.
 */
package com.install4j.dialog;

import com.welneria.internal.annotations.Localizable;

public enum DefaultAccessRights {

    FILE("File", "files", "644", "so the owner can read and write them and all others can only read them."),
    EXECUTABLE("Executable", "executables", "755", "so everyone can read and execute them, but only the owner can write to them."),
    DIRECTORY("Directory", "directories", "755", "so everyone can and list their contents, but only the owner can create and remove files in them.");

    private final String label;
    private final String defaultMode;
    @Localizable
    private final String description;

    DefaultAccessRights(String label, String fileType, String defaultMode, @Localizable String addedDescription) {
        this.label = label;
        this.defaultMode = defaultMode;
        // Example: FILE yields "For files, the <b>default access rights</b> are <tt>644</tt>, so
        // the owner can read and write them…".
        this.description = "For " + fileType + ", the <b>default access rights</b> are <tt>" + defaultMode + "</tt>, " + addedDescription;
    }

    /**
     * Always three octal digits; UnixModeEditor's reset button writes this value into its field.
     */
    public String getDefaultMode() {
        return defaultMode;
    }

    @Localizable
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return label;
    }
}
