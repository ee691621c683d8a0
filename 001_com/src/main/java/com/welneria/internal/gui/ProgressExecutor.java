/*
 * Adapts a Callable to ProgressRunner.Task and runs it under a modal progress dialog titled with
 * the message; callWithProgress and execute are other names for runWithProgress.
 */
package com.welneria.internal.gui;

import java.awt.Component;
import java.util.concurrent.Callable;

/**
 * Computes a value in the background under a modal progress dialog (see ProgressRunner).
 */
public class ProgressExecutor {
    public static <T> T runWithProgress(Callable<T> callable, String message, Component parent) {
        // The method reference lets the checked exceptions of call pass through to the runner.
        return ProgressRunner.runWithProgress(callable::call, message, parent);
    }

    public static <T> T callWithProgress(Callable<T> callable, String message, Component parent) {
        return runWithProgress(callable, message, parent);
    }

    public static <T> T execute(Callable<T> callable, String message, Component parent) {
        return runWithProgress(callable, message, parent);
    }
}
