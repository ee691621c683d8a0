package com.install4j.runtime.installer;

import com.install4j.api.context.Context;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.MissingResourceException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces variable references in bean property values. At run time "${installer:name}" takes the
 * value of the installer variable and "${i18n:key}" the message of the current context. In the
 * IDE a design time processor resolves the text against the project instead.
 */
public class InstallerVariables {
    private static final Pattern VARIABLE_PATTERN = Pattern.compile("\\$\\{(installer|i18n):([^}]+)}");

    private static volatile Context context;
    private static volatile DesignTimeVariableProcessor designTimeVariableProcessor;
    private static volatile boolean replaceI18nVariables = true;

    public interface DesignTimeVariableProcessor {
        String process(String text);
    }

    public static DesignTimeVariableProcessor getDesignTimeVariableProcessor() {
        return designTimeVariableProcessor;
    }

    public static void setDesignTimeVariableProcessor(DesignTimeVariableProcessor processor) {
        designTimeVariableProcessor = processor;
    }

    public static boolean isReplaceI18nVariables() {
        return replaceI18nVariables;
    }

    /**
     * With false, "${i18n:...}" references are left in the text.
     */
    public static void setReplaceI18nVariables(boolean replace) {
        replaceI18nVariables = replace;
    }

    /**
     * Removes all variable references ("${...:...}") from the text.
     */
    public static String removeVariables(String text) {
        return text == null ? null : text.replaceAll("\\$\\{[^}:]+:[^}]*}", "");
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Set by the runtime before it executes beans.
     */
    public static void setContext(Context context) {
        InstallerVariables.context = context;
    }

    /**
     * Unknown variables and messages stay as they are written. Array and collection values are
     * joined with commas.
     */
    public static String replaceVariables(String text) {
        if (text == null || !text.contains("${")) {
            return text;
        }
        DesignTimeVariableProcessor processor = designTimeVariableProcessor;
        if (processor != null) {
            return processor.process(text);
        }
        Context currentContext = context;
        if (currentContext == null) {
            return text;
        }
        Matcher matcher = VARIABLE_PATTERN.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String replacement = matcher.group();
            if (matcher.group(1).equals("installer")) {
                Object value = currentContext.getVariable(matcher.group(2));
                if (value != null) {
                    replacement = toText(value);
                }
            } else if (replaceI18nVariables) {
                try {
                    replacement = currentContext.getMessage(matcher.group(2));
                } catch (MissingResourceException ignored) {
                }
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String toText(Object value) {
        if (value.getClass().isArray()) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < Array.getLength(value); i++) {
                builder.append(i > 0 ? "," : "").append(Array.get(value, i));
            }
            return builder.toString();
        } else if (value instanceof Collection) {
            return String.join(",", ((Collection<?>)value).stream().map(String::valueOf).toList());
        }
        return value.toString();
    }
}
