/*
 * Exposes the VariableMenuSupport that registered editor actions reach by casting.
 */
package com.install4j.editor.variable;

public interface VariableMenuHolder {
    VariableMenuSupport getMenuSupport();
}
