package com.welneria.internal.util;

/**
 * The exit code of a process run in another thread or callback.
 */
public class ExitCodeHolder {
    private volatile int exitCode;

    public int getExitCode() {
        return exitCode;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }
}
