package com.install4j.runtime.beans.formcomponents;

/**
 * Where the caret goes when the document of a display component is updated.
 */
public enum DocumentUpdateCaretPosition {
    UNCHANGED("Unchanged"), START("Start of document"), END("End of document");

    private final String displayName;

    DocumentUpdateCaretPosition(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
