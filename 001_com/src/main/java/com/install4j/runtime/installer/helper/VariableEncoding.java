package com.install4j.runtime.installer.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * The text form of array variables in response files: elements separated by ";", with "\;" for
 * a semicolon and "\\" for a backslash inside an element.
 */
public class VariableEncoding {

    public static String[] decodeStringArray(String text) {
        List<String> elements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                current.append(text.charAt(++i));
            } else if (c == ';') {
                elements.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        if (!text.isEmpty()) {
            elements.add(current.toString());
        }
        return elements.toArray(new String[0]);
    }

    /**
     * Throws NumberFormatException for an element that is not an integer.
     */
    public static int[] decodeIntegerArray(String text) {
        String[] elements = decodeStringArray(text);
        int[] values = new int[elements.length];
        for (int i = 0; i < elements.length; i++) {
            values[i] = Integer.parseInt(elements[i].trim());
        }
        return values;
    }
}
