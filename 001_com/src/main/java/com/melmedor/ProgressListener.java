package com.melmedor;

/**
 * The build logger as the media compilers' helpers (archive streams, signers) receive it.
 */
public interface ProgressListener extends BuildLogger {
    /** Drops every message and progress report. */
    ProgressListener NONE = new ProgressListener() {
        @Override
        public void logProgress(String message, float progress) {
        }

        @Override
        public void log(Message message) {
        }

        @Override
        public void pushIndent(String indent) {
        }

        @Override
        public void pushRelativeIndent(String indent) {
        }

        @Override
        public void popIndent() {
        }

        @Override
        public void showProgress(int i) {
        }
    };
}
