package com.install4j.config.variables;

/**
 * An installer variable known only by its name and value type, for example one that form
 * components bind to. It is not stored in the project.
 */
public class NamedTypedVariable extends InstallerVariable {
    private Class valueType;

    public NamedTypedVariable(String name) {
        super(null);
        setName(name);
    }

    public NamedTypedVariable withValueType(Class valueType) {
        this.valueType = valueType;
        return this;
    }

    @Override
    public Class getJavaType() {
        return valueType;
    }

    @Override
    protected boolean isPersisted() {
        return false;
    }
}
