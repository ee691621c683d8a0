/*
 * Ranks tree entries by a subclass-supplied order; by default accepts all and excludes none.
 */
package com.install4j.compiler.build;

public abstract class EntrySelector {
    public abstract int getOrder(FileTreeEntry entry);

    public boolean accepts(FileTreeEntry entry) {
        return true;
    }

    public boolean isExcluded(FileTreeEntry entry) {
        return false;
    }
}
