package com.welneria.internal.classtree;

import java.io.IOException;

/**
 * Selects the entries of a class search. By default only class files are looked at.
 */
public interface ClassFilter {
    boolean isIncluded(ClassItem item) throws IOException;

    default boolean isClassesOnly() {
        return true;
    }
}
