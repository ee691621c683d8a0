package com.install4j.runtime.beans.actions;

/**
 * What happens when an action fails. The id matches the failure strategy of the bean info API.
 */
public enum FailureStrategy {
    CONTINUE(0, "Continue"), ASK_USER(1, "Ask user"), RETURN_TO_SCREEN(2, "Return to screen"), QUIT(3, "Quit");

    private final int id;
    private final String displayName;

    FailureStrategy(int id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public int getId() {
        return id;
    }

    public static FailureStrategy getById(int id) {
        for (FailureStrategy strategy : values()) {
            if (strategy.id == id) {
                return strategy;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
