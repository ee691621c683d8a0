package com.welneria.internal.gui;

/** The buttons of a discard question. toString gives the button text. */
public enum AlertButton {
    DISCARD(Messages2.getString("discard.action")),
    CANCEL(Messages2.getString("cancel.action"));

    private final String text;

    AlertButton(String text) {
        this.text = text;
    }

    public boolean isConfirmed() {
        return this == DISCARD;
    }

    @Override
    public String toString() {
        return text;
    }
}
