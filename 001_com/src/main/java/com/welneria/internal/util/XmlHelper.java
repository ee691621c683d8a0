/*
 * Static attribute helpers over XmlProperties.set and parse, for code that is not an XmlProperties
 * subclass.
 */
package com.welneria.internal.util;

import org.jdom2.Element;

/**
 * Typed attributes: a value equal to its default is left out, a missing attribute reads as the
 * fallback.
 */
public class XmlHelper {
    /**
     * There is no preserve mode here, unlike XmlProperties.writeValue, so a value equal to its
     * default is always left out, and so is null.
     */
    public static void setAttribute(Element element, String name, Object value, Object defaultValue) {
        if (value != null && !value.equals(defaultValue)) {
            XmlProperties.set(element, name, value);
        }
    }

    /**
     * With a null fallback the attribute text is still returned, since parse treats a null
     * fallback like a String one.
     */
    public static String getString(Element element, String name, String fallback) {
        return XmlProperties.parse(element, name, fallback);
    }

    public static boolean getBoolean(Element element, String name, boolean fallback) {
        return XmlProperties.parse(element, name, fallback);
    }

    public static int getInt(Element element, String name, int fallback) {
        return XmlProperties.parse(element, name, fallback);
    }

    /**
     * An XMLEnum fallback is looked up by its XML value, and any other enum by its constant name.
     */
    public static Enum getEnum(Element element, String name, Enum fallback) {
        return XmlProperties.parse(element, name, fallback);
    }
}
