/*
 * Turns a class or interface into a constraint: the interface kind asks for implementing and the
 * other kind for extending. The name comes from Class.getName, e.g. "a.B$C" for a nested class,
 * which ConstraintClassFilter turns into "a/B$C".
 */
package com.welneria.internal.classtree;

/**
 * A class or interface that searched classes must extend or implement.
 */
public class ClassSpec<T> implements ClassConstraint {

    public enum Kind {
        CLASS, INTERFACE
    }

    private final Class<T> type;
    private final Kind kind;

    private ClassSpec(Class<T> type, Kind kind) {
        this.type = type;
        this.kind = kind;
    }

    public static <T> ClassSpec<T> of(Class<T> type, Kind kind) {
        return new ClassSpec<>(type, kind);
    }

    @Override
    public Relation getRelation() {
        return kind == Kind.INTERFACE ? Relation.IMPLEMENTING : Relation.EXTENDING;
    }

    @Override
    public String getClassName() {
        return type.getName();
    }
}
