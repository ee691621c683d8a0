package com.install4j.api.beaninfo;

/**
 * Thrown by a bean validator. Names the property (and the customizer tab) that the IDE should
 * select to show the user what to fix.
 */
public class BeanValidationException extends Exception {
    private final String propertyName;
    private String customizerTabName;

    public BeanValidationException(String message) {
        this(message, null);
    }

    public BeanValidationException(String message, String propertyName) {
        this(message, propertyName, null);
    }

    public BeanValidationException(String message, String propertyName, String customizerTabName) {
        super(message);
        this.propertyName = propertyName;
        this.customizerTabName = customizerTabName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getCustomizerTabName() {
        return customizerTabName;
    }

    public void setCustomizerTabName(String customizerTabName) {
        this.customizerTabName = customizerTabName;
    }
}
