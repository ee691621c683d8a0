package com.install4j.api.beans;

import java.util.Objects;

/**
 * The source text of a script or expression property. The runtime compiles and runs it through
 * {@code Context.runScript}.
 */
public class ScriptProperty {
    private final String value;

    public ScriptProperty(String value) {
        this.value = value == null ? "" : value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScriptProperty && Objects.equals(value, ((ScriptProperty)o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
