package com.welneria.internal.gui;

/** The buttons of a question whether to go on. toString gives the button text. */
public enum ButtonType {
    CONTINUE(Messages2.getString("continue.action")),
    CANCEL(Messages2.getString("cancel.action"));

    private final String text;

    ButtonType(String text) {
        this.text = text;
    }

    public boolean isConfirmed() {
        return this == CONTINUE;
    }

    @Override
    public String toString() {
        return text;
    }
}
