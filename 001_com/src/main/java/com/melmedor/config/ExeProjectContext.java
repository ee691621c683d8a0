package com.melmedor.config;

/** Resolves compiler variables and project-relative paths of a project. */
public interface ExeProjectContext {
    /** Replaces the variables in text. */
    String resolve(String text);

    /** The inverse of resolve for paths: makes a path relative to the project again. */
    String unresolve(String path);

    boolean isDefined(String name);

    /** The value of the variable name; context describes the use for error messages. */
    String getValue(String context, String name);

    default String resolve(String context, String name) throws VariableException {
        if (!isDefined(name)) {
            throw new VariableException("Undefined variable " + name + " in " + context);
        }
        return getValue(context, name);
    }

    default String resolveVariable(String context, String name) throws VariableException {
        return resolve(context, name);
    }

    default String applyMacWorkaround(String name) {
        return name.replace('/', ':');
    }

    default String getVariable(String context, String name) {
        return isDefined(name) ? getValue(context, name) : null;
    }
}
