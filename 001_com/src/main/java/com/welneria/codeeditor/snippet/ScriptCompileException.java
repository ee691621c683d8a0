package com.welneria.codeeditor.snippet;

/**
 * A script that doesn't compile; the message holds the compiler's errors.
 */
public class ScriptCompileException extends Exception {

    public ScriptCompileException(String message) {
        super(message);
    }
}
