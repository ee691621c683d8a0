package com.install4j.api.beaninfo;

/**
 * The default reaction to a failed action that a bean info can preset.
 */
public enum FailureStrategy {
    CONTINUE(0), ASK_USER(1), RETURN_TO_SCREEN(2), QUIT(3);

    private final int id;

    FailureStrategy(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
