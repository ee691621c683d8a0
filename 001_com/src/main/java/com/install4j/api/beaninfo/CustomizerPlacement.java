package com.install4j.api.beaninfo;

/**
 * Whether a bean customizer is shown above or below the property sheet.
 */
public enum CustomizerPlacement {
    BEFORE_PROPERTIES, AFTER_PROPERTIES
}
