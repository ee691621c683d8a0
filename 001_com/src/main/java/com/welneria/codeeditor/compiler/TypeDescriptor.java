package com.welneria.codeeditor.compiler;

/**
 * A type as it is written in generated source.
 */
public class TypeDescriptor {
    private final Class<?> type;

    public TypeDescriptor(Class<?> type) {
        this.type = type;
    }

    public boolean isVoid() {
        return type == void.class || type == Void.class;
    }

    public String getSourceName() {
        return type.getCanonicalName();
    }
}
