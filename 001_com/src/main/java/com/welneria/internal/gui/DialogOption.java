package com.welneria.internal.gui;

/**
 * The buttons of a question dialog; toString gives the button text.
 */
public enum DialogOption {
    YES(Messages2.getString("yes.action")),
    NO(Messages2.getString("no.action")),
    PROCEED(Messages2.getString("proceed.action")),
    CANCEL(Messages2.getString("cancel.action"));

    private final String text;

    DialogOption(String text) {
        this.text = text;
    }

    public boolean isYes() {
        return this == YES;
    }

    public boolean isProceed() {
        return this == PROCEED;
    }

    /** Yes or proceed. */
    public boolean isAccepted() {
        return this == YES || this == PROCEED;
    }

    public boolean isPositive() {
        return isAccepted();
    }

    /** Any answer but no and cancel. */
    public boolean isConfirmed() {
        return isAccepted();
    }

    @Override
    public String toString() {
        return text;
    }
}
