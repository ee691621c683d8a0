package com.welneria.internal.gui.w;

/**
 * Indicates the scope of an Edit in relation to the current state of the Undo Manager
 */
public enum EditScope {
    /**
     * Any Edit in the history
     */
    ANY,

    /**
     * The next Edit to be undone
     */
    FIRST_UNDO,

    /**
     * The next Edit to be redone
     */
    FIRST_REDO
}
