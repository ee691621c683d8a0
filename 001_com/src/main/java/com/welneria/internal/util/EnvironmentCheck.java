package com.welneria.internal.util;

/**
 * Checks on the command line that the Java runtime can run the program.
 */
public class EnvironmentCheck {
    private static final int MINIMUM_JAVA_VERSION = 21;

    /**
     * Prints an error and exits with code 1 on a Java runtime older than 21.
     */
    public static void check() {
        if (Runtime.version().feature() < MINIMUM_JAVA_VERSION) {
            System.err.println("Java " + MINIMUM_JAVA_VERSION + " or later is required, this is Java " + Runtime.version() + ".");
            System.exit(1);
        }
    }
}
