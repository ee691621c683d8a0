package com.welneria.codeeditor.snippet;

import java.io.Serializable;

/**
 * A type named in a script, and whether the class path has it.
 */
public class ResolvedType implements Serializable {
    private final String qualifiedName;
    private final boolean resolved;

    public ResolvedType(String qualifiedName, boolean resolved) {
        this.qualifiedName = qualifiedName;
        this.resolved = resolved;
    }

    public boolean isResolved() {
        return resolved;
    }

    public String getQualifiedName() {
        return qualifiedName;
    }

    public String getName() {
        return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
    }
}
