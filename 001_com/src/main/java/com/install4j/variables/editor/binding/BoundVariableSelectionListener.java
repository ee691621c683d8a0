/*
 * Callbacks from the bound variable list to the dialog that hosts it.
 */
package com.install4j.variables.editor.binding;

public interface BoundVariableSelectionListener {
    void confirmSelection();
    void updateOkButtonState();
}
