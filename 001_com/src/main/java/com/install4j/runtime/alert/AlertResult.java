package com.install4j.runtime.alert;

/**
 * The button the user chose in an alert, and whether the alert should not be shown again. A
 * closed window counts as the cancel button.
 */
public class AlertResult<E> {
    private final E selectedButton;
    private final int selectedIndex;
    private final boolean suppressed;

    AlertResult(E selectedButton, int selectedIndex, boolean suppressed) {
        this.selectedButton = selectedButton;
        this.selectedIndex = selectedIndex;
        this.suppressed = suppressed;
    }

    public E getSelectedButton() {
        return selectedButton;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isSuppressed() {
        return suppressed;
    }
}
