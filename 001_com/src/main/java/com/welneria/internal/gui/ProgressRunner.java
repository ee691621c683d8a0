/*
 * Runs a task on the background thread of a modal ProgressDialog and turns the dialog's outcome
 * into a return value or an exception. The task's result, its exception and the cancel flag are
 * kept in atomics. The worker and the cancel button set them, and the calling thread reads them
 * after setVisible returns.
 */
package com.welneria.internal.gui;

import java.awt.Component;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Runs a task in a background thread while a modal progress dialog shows, and returns its result.
 * A task exception comes back as a RuntimeException; canceling the dialog throws
 * CanceledException once the task has ended.
 */
public class ProgressRunner {

    public interface Task<T> {
        T run() throws Exception;
    }

    public static class CanceledException extends RuntimeException {
        public CanceledException() {
            super("canceled");
        }
    }

    public static <T> T runWithProgress(Task<T> task, String title, Component parent) {
        // A parent that is not a window is resolved to its enclosing window; a null parent gives a
        // dialog without an owner.
        Window window = parent == null ? null : parent instanceof Window w ? w : SwingUtilities.getWindowAncestor(parent);
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        AtomicBoolean canceled = new AtomicBoolean();
        ProgressDialog dialog = new ProgressDialog(window, title, false, title, null, true, null, () -> {
            try {
                result.set(task.run());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        dialog.setCancelable(true);
        dialog.setCancelHandler(() -> canceled.set(true));
        dialog.setVisible(true);
        // Cancel is checked first, so a canceled task's result or failure is discarded.
        if (canceled.get()) {
            throw new CanceledException();
        }
        // Unchecked exceptions are rethrown as they are; checked ones are wrapped below.
        if (failure.get() instanceof RuntimeException e) {
            throw e;
        }
        if (failure.get() != null) {
            throw new RuntimeException(failure.get());
        }
        return result.get();
    }

    public static <T> T runWithProgress(String title, Component parent, Task<T> task) {
        return runWithProgress(task, title, parent);
    }
}
