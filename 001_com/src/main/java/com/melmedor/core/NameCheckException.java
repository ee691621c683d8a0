package com.melmedor.core;

import com.melmedor.launcher.BuildException;

/** A build step of the media compilers failed (the checked failure of their helpers). */
public class NameCheckException extends BuildException {
    public NameCheckException(String message) {
        super(message);
    }

    public NameCheckException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public NameCheckException(String message, Throwable cause) {
        super(message, cause);
    }
}
