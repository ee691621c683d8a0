package com.install4j.runtime.util;

import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Operations on texts with variable references of the form "${name}".
 */
public class StringUtil {

    public interface VariableResolver {
        /**
         * The value of the variable, or null if it is unknown.
         */
        String resolve(String variableName, boolean keepIfUnresolved, Map<String, String> defaultVariables);
    }

    /**
     * Replaces every "${name}" with the resolved value; unknown variables are kept as written.
     */
    public static String replaceVariable(String text, VariableResolver resolver) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        int position = 0;
        while (true) {
            int start = text.indexOf("${", position);
            int end = start < 0 ? -1 : text.indexOf('}', start + 2);
            if (end < 0) {
                result.append(text, position, text.length());
                return result.toString();
            }
            result.append(text, position, start);
            String value = resolver.resolve(text.substring(start + 2, end), true, null);
            result.append(value == null ? text.substring(start, end + 1) : value);
            position = end + 1;
        }
    }

    /**
     * Applies the transformation to the parts of the text outside of variable references.
     */
    public static String transformOutsideVariables(String text, UnaryOperator<String> transformation) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        int position = 0;
        while (true) {
            int start = text.indexOf("${", position);
            int end = start < 0 ? -1 : text.indexOf('}', start + 2);
            if (end < 0) {
                result.append(transformation.apply(text.substring(position)));
                return result.toString();
            }
            result.append(transformation.apply(text.substring(position, start)));
            result.append(text, start, end + 1);
            position = end + 1;
        }
    }
}
