package com.welneria.internal.gui;

/**
 * An editor whose new value is checked by a validator before it is taken; the validator may put
 * a corrected value into the editor.
 */
public interface ValidatedEditor {

    /** Checks the text typed into an editor; false keeps the editor open. */
    interface Validator extends ValidatingCellEditor.EditValidator {
    }

    void setValue(Object value);
}
