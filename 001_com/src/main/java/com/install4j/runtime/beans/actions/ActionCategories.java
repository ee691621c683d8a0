/*
 * Holds the display names of the categories that actions are grouped under, as string constants.
 * The class only carries constants and cannot be instantiated.
 */
package com.install4j.runtime.beans.actions;

public class ActionCategories {

    public static final String DESKTOP_INTEGRATION = "Desktop integration";
    public static final String TEXT_FILES = "Text files";
    public static final String XML_FILES = "XML files";
    public static final String JSON_FILES = "JSON files";
    public static final String FILE_OPERATIONS = "File operations";
    public static final String ZIP_FILES_AND_ARCHIVES = "ZIP files and archives";
    public static final String REGISTRY = "Windows registry";
    public static final String PREFERENCE_STORE = "Java preference store";
    public static final String VARIABLES = "Persistence of installer variables";
    public static final String SERVICES = "Services";
    public static final String MISC = "Miscellaneous";
    public static final String NET = "HTTP and network";
    public static final String CONTROL = "Control";
    public static final String FINAL_OPTIONS = "Final options";
    public static final String UPDATE = "Update";
    public static final String PROPERTIES_FILES = "Properties files";
    public static final String JDBC = "JDBC";

    /**
     * Private so that no instance is ever made.
     */
    private ActionCategories() {
    }
}
