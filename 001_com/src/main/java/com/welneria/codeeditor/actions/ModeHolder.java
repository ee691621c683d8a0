package com.welneria.codeeditor.actions;

/**
 * Holds a mode, such as where the JDK of the code editor comes from.
 */
public interface ModeHolder<M> {

    M getMode();

    void setMode(M mode);
}
