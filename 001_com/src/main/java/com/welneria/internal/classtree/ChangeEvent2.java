package com.welneria.internal.classtree;

/**
 * The classes of a provider changed; a rebuild is needed when classes went away, not only came.
 */
public class ChangeEvent2 {
    private final boolean rebuild;

    public ChangeEvent2(boolean rebuild) {
        this.rebuild = rebuild;
    }

    public boolean requiresRebuild() {
        return rebuild;
    }
}
