package com.install4j.propertyeditor;

/**
 * The kinds of property values that a text override can stand in for at run time (see
 * AbstractBean.replaceWithTextOverride).
 */
public enum PropertyValueType {
    BOOLEAN,
    INTEGER,
    ENUM;

    /**
     * The kind of values of this type, or null if the type cannot take a text override.
     */
    public static PropertyValueType typeOf(Class<?> type) {
        if (type == boolean.class || type == Boolean.class) {
            return BOOLEAN;
        } else if (type == int.class || type == Integer.class) {
            return INTEGER;
        } else if (type.isEnum()) {
            return ENUM;
        }
        return null;
    }
}
