/*
 * Callback for each unique extension manifest entry; returns whether it was accepted.
 */
package com.install4j.editor.beans.scanning;

import java.util.Map;
import java.util.jar.Attributes;

public interface ManifestEntryVisitor {
    boolean visit(Map.Entry<String, Attributes> extensionEntry);
}
