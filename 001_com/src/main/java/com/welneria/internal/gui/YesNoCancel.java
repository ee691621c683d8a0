package com.welneria.internal.gui;

/**
 * The answers of a yes/no question that can be canceled; toString gives the button text.
 */
public enum YesNoCancel {
    YES(Messages2.getString("yes.action")),
    NO(Messages2.getString("no.action")),
    CANCEL(Messages2.getString("cancel.action"));

    private final String text;

    YesNoCancel(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
