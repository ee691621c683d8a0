package com.install4j.build;

/**
 * Writing was stopped because the build was canceled.
 */
public class CancelledException extends RuntimeException {
    public CancelledException() {
        super("canceled");
    }
}
