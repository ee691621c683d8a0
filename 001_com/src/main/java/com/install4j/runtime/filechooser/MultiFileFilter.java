/*
 * Filters files by extension for both Swing file choosers and java.io listings, since one accept
 * method serves both base types. Directories always pass, and matching ignores case.
 */
package com.install4j.runtime.filechooser;

import java.io.File;
import java.util.Locale;

/**
 * Accepts directories and files with one of the extensions; extensions may be given with or
 * without the leading dot.
 */
public class MultiFileFilter extends javax.swing.filechooser.FileFilter implements java.io.FileFilter {
    private final String[] extensions;
    private final String description;

    public MultiFileFilter(String extension, String description) {
        this(new String[] {extension}, description);
    }

    public MultiFileFilter(String[] extensions, String description) {
        this.extensions = extensions;
        this.description = description;
    }

    public String[] getExtensions() {
        return extensions;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        // Lowercasing with a fixed English locale keeps matching the same under any default
        // locale, so "DATA.TXT" matches "txt".
        String name = file.getName().toLowerCase(Locale.ENGLISH);
        for (String extension : extensions) {
            String suffix = extension.toLowerCase(Locale.ENGLISH);
            // A bare extension gets a dot prepended, so "txt" and ".txt" both test for ".txt";
            // without the dot, "mytxt" would match as well.
            if (name.endsWith(suffix.startsWith(".") ? suffix : "." + suffix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
