package com.welneria.internal.gui;

/** The buttons of a question whether to save modified data first. toString gives the button text. */
public enum SaveOrCancel {
    SAVE(Messages2.getString("save.action")),
    DISCARD(Messages2.getString("discard.action")),
    CANCEL(Messages2.getString("cancel.action"));

    private final String text;

    SaveOrCancel(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
