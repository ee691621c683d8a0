package com.install4j.compiler.files;

/**
 * Unix modes given as octal strings ("644", "0755") in the project and the file tree.
 */
public class FileModes {
    private FileModes() {
    }

    /**
     * -1 for a null, empty or malformed mode.
     */
    public static int toMode(String mode) {
        if (mode == null || mode.isBlank()) {
            return -1;
        }
        try {
            return Integer.parseInt(mode.trim(), 8);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
