/*
 * Receives build output through six abstract methods, and every default method funnels into one of
 * them. Messages go through message to log, progress to logProgress or showProgress, and indenting
 * to pushIndent, pushRelativeIndent or popIndent. DEFAULT prints to standard output with the top
 * indent of a stack, drops verbose messages and ignores progress.
 */
package com.melmedor;

import java.util.Stack;

/**
 * Receives the messages and progress of a build. Implementations: the console (BaseLauncher),
 * the IDE build page and the exe maker's compile page.
 */
public interface BuildLogger {
    /** Writes non-verbose messages to standard output with the current indent. */
    BuildLogger DEFAULT = new BuildLogger() {
        // Holds full indent strings rather than increments, so a pop restores the previous indent
        // exactly.
        private final Stack<String> indents = new Stack<>();

        @Override
        public void logProgress(String message, float progress) {
        }

        // Logging and indent changes lock the same instance, so a message from one thread is not
        // split by another thread's indent change.
        @Override
        public synchronized void log(Message message) {
            if (message.isVerbose()) return;
            String indent = indents.isEmpty() ? "" : indents.peek();
            // Every line of a multi-line message gets the indent, not just the first.
            for (String line : message.getStrippedText().split("\n")) {
                System.out.println(indent + line);
            }
        }

        @Override
        public synchronized void pushIndent(String indent) {
            indents.push(indent);
        }

        @Override
        public synchronized void pushRelativeIndent(String indent) {
            // Builds on the current top: with "  " on the stack, pushRelativeIndent("  ") pushes "
            // ".
            pushIndent((indents.isEmpty() ? "" : indents.peek()) + indent);
        }

        @Override
        public synchronized void popIndent() {
            // Popping an empty stack is ignored rather than throwing.
            if (!indents.isEmpty()) indents.pop();
        }

        @Override
        public void showProgress(int i) {
        }
    };
    /**
     * Interface fields are implicitly static and final, so INSTANCE is always the same object as
     * DEFAULT.
     */
    BuildLogger INSTANCE = DEFAULT;

    void logProgress(String message, float progress);

    void log(Message message);

    void pushIndent(String indent);

    void pushRelativeIndent(String indent);

    void popIndent();

    void showProgress(int i);

    default void message(String text, MessageType type, String key) {
        log(new Message(text, type, key));
    }

    default void info(String text) {
        message(text, MessageType.INFO, null);
    }

    default void verbose(String text) {
        message(text, MessageType.VERBOSE, null);
    }

    default void warning(String text) {
        message(text, MessageType.WARNING, null);
    }

    default void warning(String text, String key) {
        message(text, MessageType.WARNING, key);
    }

    default void progress(String text, float progress) {
        logProgress(text, progress);
    }

    default void setProgress(int percent) {
        showProgress(percent);
    }

    default void indent(String indent) {
        pushRelativeIndent(indent);
    }

    default void setIndent(String indent) {
        pushIndent(indent);
    }

    default void unindent() {
        popIndent();
    }

    default void outdent() {
        popIndent();
    }

    default void endSection() {
        popIndent();
    }
}
