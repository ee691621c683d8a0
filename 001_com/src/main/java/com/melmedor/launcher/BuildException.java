package com.melmedor.launcher;

/**
 * A build failed. alreadyReported is set when the failure was logged before the exception was
 * thrown, so that it is not reported a second time.
 */
public class BuildException extends Exception {
    private final boolean alreadyReported;

    public BuildException(String message) {
        super(message);
        alreadyReported = false;
    }

    public BuildException(Throwable cause) {
        super(cause.getMessage(), cause);
        alreadyReported = false;
    }

    public BuildException(String message, Throwable cause) {
        super(message, cause);
        alreadyReported = false;
    }

    public BuildException(boolean alreadyReported) {
        super("Build failed");
        this.alreadyReported = alreadyReported;
    }

    public boolean isAlreadyReported() {
        return alreadyReported;
    }
}
