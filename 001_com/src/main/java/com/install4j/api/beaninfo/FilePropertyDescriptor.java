/*
 * Builds file property descriptors through a chain of create overloads, each filling in null for
 * the arguments it omits and ending in the eight-argument version. That version constructs the
 * descriptor, always stores the selection mode as an attribute, and adds the context and the
 * suffix filter only when they are given. An IntrospectionException from the base constructor is
 * rethrown as IllegalArgumentException, so callers handle no checked exception.
 */
package com.install4j.api.beaninfo;

import java.beans.IntrospectionException;

/**
 * Descriptor of a file property: how files are selected and, optionally, which suffixes the chooser
 * offers.
 */
public class FilePropertyDescriptor extends Install4JPropertyDescriptor {

    /**
     * Private, so every instance comes from create and always carries a selection mode.
     */
    private FilePropertyDescriptor(String propertyName, Class<?> beanClass, String displayName, String shortDescription) throws IntrospectionException {
        super(propertyName, beanClass, displayName, shortDescription);
    }

    public static FilePropertyDescriptor create(String propertyName, Class<?> beanClass, String displayName, String shortDescription, FileSelectionMode selectionMode) {
        return create(propertyName, beanClass, displayName, shortDescription, selectionMode, null);
    }

    public static FilePropertyDescriptor create(String propertyName, Class<?> beanClass, String displayName, String shortDescription, FileSelectionMode selectionMode, String context) {
        // Passes null for both suffixes and filter name, so no suffix attributes are stored.
        return create(propertyName, beanClass, displayName, shortDescription, selectionMode, null, null, context);
    }

    public static FilePropertyDescriptor create(String propertyName, Class<?> beanClass, String displayName, String shortDescription, FileSelectionMode selectionMode,
                                                String[] suffixes, String filterName) {
        return create(propertyName, beanClass, displayName, shortDescription, selectionMode, suffixes, filterName, null);
    }

    public static FilePropertyDescriptor create(String propertyName, Class<?> beanClass, String displayName, String shortDescription, FileSelectionMode selectionMode,
                                                String[] suffixes, String filterName, String context) {
        try {
            FilePropertyDescriptor descriptor = new FilePropertyDescriptor(propertyName, beanClass, displayName, shortDescription);
            descriptor.setValue("selectionMode", selectionMode);
            if (context != null) {
                // Skipped for a null context, so the descriptor then has no context attribute at
                // all.
                descriptor.setContext(context);
            }
            // The filter name is stored only together with suffixes, so a filter name given with
            // null suffixes is dropped; suffixes {"txt"} with filter "Text files" store both
            // attributes.
            if (suffixes != null) {
                descriptor.setValue("suffixes", suffixes);
                descriptor.setValue("filterName", filterName);
            }
            return descriptor;
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
