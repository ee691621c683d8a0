package com.install4j.api.context;

/**
 * Thrown when the user cancels an operation, for example in a dialog that asks for a password.
 */
public class UserCanceledException extends Exception {
    public UserCanceledException() {
    }

    public UserCanceledException(String message) {
        super(message);
    }
}
