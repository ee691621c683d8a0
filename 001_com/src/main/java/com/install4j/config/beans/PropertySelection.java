package com.install4j.config.beans;

import java.util.List;

/**
 * Which bean properties of a property group are overridden.
 */
public interface PropertySelection {
    boolean isSelected(String propertyName, List<?> selectedElements);
}
