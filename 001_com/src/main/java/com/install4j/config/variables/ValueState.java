package com.install4j.config.variables;

import com.welneria.internal.util.XMLEnum;

/**
 * The value type of a predefined installer variable. UNDEFINED declares the variable without a
 * value; the others give the Java class the text value is converted to.
 */
public enum ValueState implements XMLEnum {
    UNDEFINED("undefined", "Undefined", null),
    STRING("string", "String", String.class),
    INTEGER("integer", "Integer", Integer.class),
    LONG("long", "Long", Long.class),
    BOOLEAN("boolean", "Boolean", Boolean.class),
    STRING_ARRAY("stringArray", "String array", String[].class),
    INT_ARRAY("intArray", "Integer array", int[].class);

    private final String xmlValue;
    private final String displayName;
    private final Class<?> valueClass;

    ValueState(String xmlValue, String displayName, Class<?> valueClass) {
        this.xmlValue = xmlValue;
        this.displayName = displayName;
        this.valueClass = valueClass;
    }

    /**
     * Null for UNDEFINED.
     */
    public Class<?> getValueClass() {
        return valueClass;
    }

    /**
     * The type suffix written after the variable name in a response file: "" for text values,
     * otherwise "$" and the simple class name, for example "$Integer" or "$String[]".
     */
    public String getResponseValue() {
        return valueClass == null || valueClass == String.class ? "" : "$" + valueClass.getSimpleName();
    }

    /**
     * The value a variable gets when it is switched to this state: "0" for numbers, "false" for
     * booleans, otherwise "".
     */
    public String getDefaultValue() {
        if (this == INTEGER || this == LONG) {
            return "0";
        }
        return this == BOOLEAN ? "false" : "";
    }

    /**
     * Only text values hold paths whose separators are converted for the target platform.
     */
    public boolean needsSeparatorConversion() {
        return this == STRING || this == STRING_ARRAY;
    }

    @Override
    public String getXMLValue() {
        return xmlValue;
    }

    @Override
    public Enum[] getXMLEnums() {
        return values();
    }

    @Override
    public String toString() {
        return displayName;
    }
}
