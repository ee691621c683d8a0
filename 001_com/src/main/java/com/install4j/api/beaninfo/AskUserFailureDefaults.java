package com.install4j.api.beaninfo;

/**
 * Which buttons the failure dialog of an action offers by default when its failure strategy is
 * to ask the user.
 */
public class AskUserFailureDefaults {
    private final boolean askRetry;
    private final boolean askIgnore;
    private final boolean askQuit;

    public AskUserFailureDefaults(boolean askRetry, boolean askIgnore, boolean askQuit) {
        this.askRetry = askRetry;
        this.askIgnore = askIgnore;
        this.askQuit = askQuit;
    }

    public boolean isAskRetry() {
        return askRetry;
    }

    public boolean isAskIgnore() {
        return askIgnore;
    }

    public boolean isAskQuit() {
        return askQuit;
    }
}
