package com.install4j.compiler.jlink;

/**
 * Failures while a JRE is linked with jlink.
 */
public class JlinkErrors {
    private JlinkErrors() {
    }

    /**
     * jlink could not link the JRE; the message holds the reason or the output of jlink.
     */
    public static class JlinkException extends RuntimeException {
        public JlinkException(String message) {
            super(message);
        }
    }
}
