package com.install4j.runtime.beans.actions.misc;

public enum VariableSelectionMode {
    EXCLUDE, INCLUDE
}
