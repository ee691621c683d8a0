package com.install4j.config.beans;

import java.util.List;

/**
 * The properties of a style config that are overridden together under one override title.
 */
public interface PropertyGroup {
    String getOverrideTitle();

    PropertySelection getOverriddenProperties();

    /** The selected child elements the property selection refers to. */
    List<?> getSelectedElements();

    /** Visits the config that holds the overriding values. */
    default void accept(BeanConfig.Visitor visitor, StyleOverrideConfig styleOverride) {
        styleOverride.getStyleConfig().accept(visitor);
    }
}
