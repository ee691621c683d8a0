package com.welneria.internal.classtree;

/**
 * A class path collected from a project's configuration.
 */
public class ClasspathList extends Classpath {
    public void addEntry(ClasspathEntry entry) {
        add(entry);
    }
}
