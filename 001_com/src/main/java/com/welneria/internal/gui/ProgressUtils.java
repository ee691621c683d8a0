package com.welneria.internal.gui;

import java.awt.Component;
import java.util.concurrent.Callable;

/** Runs a task in the background while a modal progress dialog shows the message; see ProgressExecutor. */
public final class ProgressUtils {
    private ProgressUtils() {
    }

    public static <T> T runWithProgress(Callable<T> task, String message, Component parent) {
        return ProgressExecutor.runWithProgress(task, message, parent);
    }
}
