package com.install4j.api.beans;

import com.install4j.runtime.installer.InstallerVariables;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the installer beans. String properties are stored raw and their getters resolve
 * installer variables through {@link #replaceVariables}. A property of another type can carry a
 * text override (for example "${installer:myFlag}") that replaces its value when it is read.
 */
public abstract class AbstractBean implements Bean {
    private final Map<String, String> textOverrides = new HashMap<>();

    protected String replaceVariables(String s) {
        return InstallerVariables.replaceVariables(s);
    }

    public void setTextOverride(String propertyName, String text) {
        if (text == null) {
            textOverrides.remove(propertyName);
        } else {
            textOverrides.put(propertyName, text);
        }
    }

    public String getTextOverride(String propertyName) {
        return textOverrides.get(propertyName);
    }

    protected boolean replaceWithTextOverride(String propertyName, boolean value) {
        String text = textOverrides.get(propertyName);
        return text == null ? value : Boolean.parseBoolean(replaceVariables(text).trim());
    }

    protected int replaceWithTextOverride(String propertyName, int value) {
        String text = textOverrides.get(propertyName);
        return text == null ? value : Integer.parseInt(replaceVariables(text).trim());
    }

    /**
     * Converts the override text to the property class: enum constants by name, script
     * properties from their source, everything else through a constructor taking a string.
     */
    protected Object replaceWithTextOverride(String propertyName, Object value, Class<?> propertyClass) {
        String text = textOverrides.get(propertyName);
        if (text == null) {
            return value;
        }
        String replaced = replaceVariables(text).trim();
        if (propertyClass.isEnum()) {
            for (Object constant : propertyClass.getEnumConstants()) {
                if (((Enum<?>)constant).name().equalsIgnoreCase(replaced)) {
                    return constant;
                }
            }
            throw new IllegalArgumentException("No constant " + replaced + " in " + propertyClass.getName());
        }
        if (propertyClass == String.class) {
            return replaced;
        }
        try {
            return propertyClass.getConstructor(String.class).newInstance(replaced);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot convert \"" + replaced + "\" to " + propertyClass.getName(), e);
        }
    }

    /**
     * For use in {@link PropertyLoggingInterceptor}: hides the value of the filtered property
     * when logging is off.
     */
    protected Object maybeFilterLogReplacement(String propertyName, String filteredPropertyName, Object value, boolean log) {
        return !log && propertyName.equals(filteredPropertyName) ? "[not logged]" : value;
    }
}
