package com.welneria.codeeditor.compiler;

import com.welneria.codeeditor.snippet.ScriptCompileException;

/**
 * A source that can't be generated or compiled.
 */
public class CompilationException extends ScriptCompileException {

    public CompilationException(String message) {
        super(message);
    }
}
