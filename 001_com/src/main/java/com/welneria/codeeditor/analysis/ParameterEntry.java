package com.welneria.codeeditor.analysis;

import java.io.Serializable;

/**
 * One overload in the parameter hints of a method invocation.
 */
public class ParameterEntry implements Serializable {
    private final Reference reference;

    public ParameterEntry(Reference reference) {
        this.reference = reference;
    }

    public Reference getReference() {
        return reference;
    }
}
