package com.welneria.codeeditor.snippet;

import java.util.List;

/**
 * The outcome of compiling a batch of sources: the compiler's warnings and what was recorded for
 * each compiled class.
 */
public class ScriptCompileResult<T> {
    private final String warnings;
    private final List<T> classOrigins;

    public ScriptCompileResult(String warnings, List<T> classOrigins) {
        this.warnings = warnings;
        this.classOrigins = classOrigins;
    }

    public String getWarnings() {
        return warnings;
    }

    public List<T> getClassOrigins() {
        return classOrigins;
    }
}
