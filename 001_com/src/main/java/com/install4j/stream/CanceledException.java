package com.install4j.stream;

/**
 * Writing an archive was canceled by the user.
 */
public class CanceledException extends RuntimeException {
    public CanceledException() {
        super("canceled");
    }
}
