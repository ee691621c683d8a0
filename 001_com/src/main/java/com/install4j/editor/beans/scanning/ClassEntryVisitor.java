/*
 * Callback for each loaded extension class and its manifest entry.
 */
package com.install4j.editor.beans.scanning;

import java.util.Map;
import java.util.jar.Attributes;

public interface ClassEntryVisitor {
    boolean visit(Map.Entry<String, Attributes> extensionEntry, Class<?> clazz);
}
