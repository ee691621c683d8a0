/*
 * Extends a variable definition with a Java type, which is String unless setJavaClass changes it,
 * and an optional set of allowed values. Both setters return this, so they can be chained after
 * construction.
 */
package com.install4j.config.variables;

import com.welneria.internal.html.HtmlText;

import java.util.EnumSet;

public class ClassVariableDefinition extends VariableDefinition implements JavaTypedVariable {
    private Class javaClass = String.class;
    /**
     * Stays null until setAllowedValues is called, and getAllowedValues returns that null as is.
     */
    private EnumSet<AllowedValue> allowedValues;

    public ClassVariableDefinition(String name, @HtmlText String escapedDescription, String category) {
        super(name, escapedDescription, category);
    }

    public ClassVariableDefinition(String name) {
        // Uses an empty description and an empty category.
        this(name, "", "");
    }

    @Override
    public Class getJavaType() {
        return javaClass;
    }

    public ClassVariableDefinition setJavaClass(Class javaClass) {
        this.javaClass = javaClass;
        return this;
    }

    @Override
    public EnumSet<AllowedValue> getAllowedValues() {
        return allowedValues;
    }

    public ClassVariableDefinition setAllowedValues(EnumSet<AllowedValue> allowedValues) {
        this.allowedValues = allowedValues;
        return this;
    }
}
