/*
 * Turns a chosen variable value of a given scope into text for the editor.
 */
package com.install4j.editor.variable;

import com.install4j.config.variables.ValueContext;
import com.install4j.config.variables.VariableScope;

public interface VariableValueFormatter {
    String formatValue(VariableScope variableType, ValueContext value);
}
