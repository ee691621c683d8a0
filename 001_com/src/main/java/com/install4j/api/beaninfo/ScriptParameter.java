package com.install4j.api.beaninfo;

/**
 * A named, typed parameter that a script receives in addition to the context.
 */
public class ScriptParameter {
    private final String parameterName;
    private final Class<?> parameterType;

    public ScriptParameter(String parameterName, Class<?> parameterType) {
        this.parameterName = parameterName;
        this.parameterType = parameterType;
    }

    public String getParameterName() {
        return parameterName;
    }

    public Class<?> getParameterType() {
        return parameterType;
    }
}
