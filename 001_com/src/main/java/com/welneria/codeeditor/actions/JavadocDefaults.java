/*
 * Builds the base address of the online API docs for a Java major version, choosing one of three
 * path layouts by version range.
 */
package com.welneria.codeeditor.actions;

/**
 * Where the online API documentation of a Java version is.
 */
public class JavadocDefaults {

    private JavadocDefaults() {
    }

    public static String getJavadocLocation(int majorVersion) {
        // Versions up to 8 use the oldest layout, and anything below 6 is raised to 6; for
        // example, 4 gives the path for 6.
        if (majorVersion <= 8) {
            return "https://docs.oracle.com/javase/" + Math.max(majorVersion, 6) + "/docs/api/";
        }
        if (majorVersion == 9 || majorVersion == 10) {
            return "https://docs.oracle.com/javase/" + majorVersion + "/docs/api/";
        }
        // Version 11 and later use the newer layout, which has a language segment before the
        // version.
        return "https://docs.oracle.com/en/java/javase/" + majorVersion + "/docs/api/";
    }
}
