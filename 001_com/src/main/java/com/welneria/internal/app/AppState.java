package com.welneria.internal.app;

/**
 * A state of the application that its windows show in their status bar, with a message.
 */
public class AppState {
    private final String message;

    public AppState(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
