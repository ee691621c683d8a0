package com.install4j.runtime.beans.actions.properties;

/**
 * The encoding of a properties file: the escaped ISO-8859-1 format of java.util.Properties, UTF-8,
 * or a charset given by name.
 */
public enum PropertiesFileEncoding {
    JAVA_PROPERTIES("Java properties file encoding"), UTF_8("UTF-8"), OTHER("Other");

    private final String displayName;

    PropertiesFileEncoding(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
