/*
 * Turns manifest entries flagged as extensions into loaded classes and passes each class, once per
 * scan, to a visitor together with its manifest entry. The entry name is turned into a class name
 * and loaded with Class.forName. The name is then checked against the set of names already seen,
 * and only a new name is handed on.
 */
package com.install4j.editor.beans.scanning;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;

public class ClassEntryScanner extends ManifestScanner {
    private static final String CLASS_SUFFIX = ".class";
    /**
     * Cleared by reset at the start of each scan, so duplicates are detected across every manifest
     * read in one scan.
     */
    private Set<String> seenClasses = new HashSet<String>();
    private ClassEntryVisitor visitor;

    public ClassEntryScanner(String[] manifestNames, String[] extensionTypes, ClassEntryVisitor visitor) {
        super(manifestNames, extensionTypes);
        this.visitor = visitor;
    }

    /**
     * Example: "a/b/C.class" becomes "a.b.C"; a name without the suffix only has its slashes
     * replaced. Returns the visitor's result, or false when loading fails or the class was already
     * seen.
     */
    protected boolean processEntry(Map.Entry<String, Attributes> extensionEntry, boolean log) {
        String entryName = extensionEntry.getKey();
        String className = entryName.replace('/', '.');
        if (entryName.endsWith(CLASS_SUFFIX)) {
            className = className.substring(0, className.length() - CLASS_SUFFIX.length());
        }

        if (log) {
            System.err.println("Found class " + className);
        }
        Class<?> c = null;
        try {
            c = Class.forName(className);
        } catch (Exception ex) {
            ex.printStackTrace();
            // When the fail-fast system property is true, a load failure aborts the scan.
            // Otherwise the entry is skipped and not recorded as seen.
            if (Boolean.getBoolean("install4j.classScannerFailFast")) {
                throw new RuntimeException(ex);
            } else {
                return false;
            }
        }
        if (seenClasses.contains(className)) {
            System.err.println("duplicate class " + className);
            return false;
        } else {
            seenClasses.add(className);
            return visitor.visit(extensionEntry, c);
        }
    }

    protected void reset() {
        seenClasses.clear();
    }
}
