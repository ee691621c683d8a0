package com.welneria.codeeditor.analysis;

import com.welneria.codeeditor.EditorMessages;

import org.jetbrains.annotations.Nls;

/**
 * Kind of a local variable.
 */
public enum VariableKind {
    /**
     * A local variable.
     */
    LOCAL_VARIABLE(EditorMessages.getString("local.variable.name"), true),
    /**
     * A parameter.
     */
    PARAMETER(EditorMessages.getString("parameter.name"), true),
    /**
     * Something else.
     */
    OTHER("", false); //$NON-NLS-1$

    /**
     * Constructor.
     *
     * @param label label
     * @param variable is this a variable
     */
    private VariableKind(@Nls String label, boolean variable) {
        // Labels are looked up once, when the enum is initialized, and are not read again later.
        this.label = label;
        this.variable = variable;
    }

    /**
     * Is this a real variable or parameter.
     *
     * @return <code>true</code> if it is a variable or parameter, <code>false</code> otherwise
     */
    public boolean isVariable() {
        // True only for LOCAL_VARIABLE and PARAMETER.
        return variable;
    }

    /**
     * Returns the label.
     *
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /** label. */
    private final String label;
    /** is variable. */
    private final boolean variable;
}
