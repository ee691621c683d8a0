package com.welneria.codeeditor.settings;

import java.net.URI;

/**
 * Where the Javadoc of a JDK is read from: a local directory or a URL.
 */
public class JavadocSources {

    /** Whether the value names a URL with a scheme rather than a directory. */
    public static boolean isUrl(String value) {
        try {
            URI uri = new URI(value.trim());
            String scheme = uri.getScheme();
            // A single letter is a Windows drive, not a scheme.
            return scheme != null && scheme.length() > 1;
        } catch (Exception e) {
            return false;
        }
    }
}
