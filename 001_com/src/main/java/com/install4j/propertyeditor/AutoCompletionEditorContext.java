/*
 * Carries an optional list of completion strings, plus a name and a value, as a property's editor
 * context. TextFieldCellEditor2 reads the completions to set up auto-completion.
 */
package com.install4j.propertyeditor;

import com.jidesoft.grid.EditorContext;

public class AutoCompletionEditorContext extends EditorContext {

    private final String value;
    private final String[] completions;

    public AutoCompletionEditorContext(String name, String value, String[] completions) {
        super(name);
        this.value = value;
        this.completions = completions;
    }

    public AutoCompletionEditorContext(String name, String[] completions) {
        this("", name, completions);
    }

    public String getValue() {
        return value;
    }

    public String[] getCompletions() {
        return completions;
    }
}
