package com.welneria.internal.util;

/**
 * An enum persisted by a stable XML value instead of its constant name.
 */
public interface XMLEnum {
    String getXMLValue();

    Enum[] getXMLEnums();

    /**
     * The constant among getXMLEnums() whose XML value is value, or null.
     */
    static Enum fromXMLValue(XMLEnum any, String value) {
        for (Enum e : any.getXMLEnums()) {
            if (((XMLEnum) e).getXMLValue().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
