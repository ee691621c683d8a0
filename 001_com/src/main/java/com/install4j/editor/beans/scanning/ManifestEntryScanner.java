/*
 * Passes each manifest entry flagged as an extension to a visitor without loading any class, and
 * skips names already seen in the current scan.
 */
package com.install4j.editor.beans.scanning;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;

public class ManifestEntryScanner extends ManifestScanner {
    private ManifestEntryVisitor visitor;
    private Set<String> seenEntries = new HashSet<String>();

    public ManifestEntryScanner(String[] resourcePaths, String[] extensionKeys, ManifestEntryVisitor visitor) {
        super(resourcePaths, extensionKeys);
        this.visitor = visitor;
    }

    /**
     * Duplicates are detected by entry name alone, across all manifests of one scan. A repeated
     * name is logged to standard error and returns false without reaching the visitor.
     */
    protected boolean processEntry(Map.Entry<String, Attributes> extensionEntry, boolean log) {
        String entryName = extensionEntry.getKey();
        if (log) {
            System.err.println("Found entry " + entryName);
        }
        if (seenEntries.contains(entryName)) {
            System.err.println("duplicate entry " + entryName);
            return false;
        } else {
            seenEntries.add(entryName);
            return visitor.visit(extensionEntry);
        }
    }

    protected void reset() {
        seenEntries.clear();
    }
}
