package com.install4j.api.beaninfo;

/**
 * One choice of an enumerated property: its display name and the value it stands for.
 */
public class EnumerationMapEntry {
    private final String displayName;
    private final Object value;

    public EnumerationMapEntry(String displayName, Object value) {
        this.displayName = displayName;
        this.value = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return displayName;
    }

    public Object getValue() {
        return value;
    }

    public Object getObject() {
        return value;
    }
}
