package com.install4j.runtime.beans.actions.misc;

/**
 * Whether the listed variables are left out of or are the only ones in a response file.
 */
public enum VariableSelectionMode {
    EXCLUDE, INCLUDE
}
