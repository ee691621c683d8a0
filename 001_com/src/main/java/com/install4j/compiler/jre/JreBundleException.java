package com.install4j.compiler.jre;

/**
 * A JRE bundle can't be made from the chosen JDK; the message is shown to the user.
 */
public class JreBundleException extends Exception {
    public JreBundleException(String message) {
        super(message);
    }
}
