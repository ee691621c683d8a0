/*
 * Keeps class path entries in the order they were added; readers get a view that can't be changed.
 */
package com.welneria.internal.classpath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered class path.
 */
public class ClassPath {
    private final List<ClassPathEntry> entries = new ArrayList<>();

    public void addEntry(ClassPathEntry entry) {
        entries.add(entry);
    }

    public List<ClassPathEntry> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
