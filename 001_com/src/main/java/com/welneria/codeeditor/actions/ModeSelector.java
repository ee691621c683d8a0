package com.welneria.codeeditor.actions;

/**
 * A page whose selection of an enum constant can be read and set without knowing the enum.
 */
public interface ModeSelector {

    void setSelection(Enum value);

    Enum getSelection();
}
