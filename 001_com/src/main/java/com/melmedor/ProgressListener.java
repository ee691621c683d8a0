package com.melmedor;

/**
 * Progress and messages of the media compilers' helpers (archive writers, signers). Every method
 * has a body that hands on to the next one of its chain, so an implementation overrides the
 * methods it handles: messages go info/verbose/warning -> reportMessage -> logMessage(MessageEvent)
 * -> forwardEvent, progress goes progress -> reportProgress -> setProgress -> onProgress, steps
 * go setProgress(int) -> setStep -> onStep, and onDone -> onComplete.
 */
public interface ProgressListener {
    /** Drops everything. */
    ProgressListener SILENT = new ProgressListener() {
    };
    ProgressListener NONE = SILENT;

    default void info(String text) {
        reportMessage(new MessageEvent(text, MessageType.INFO, null));
    }

    default void verbose(String text) {
        reportMessage(new MessageEvent(text, MessageType.VERBOSE, null));
    }

    default void warning(String text) {
        warning(text, null);
    }

    default void warning(String text, String key) {
        reportMessage(new MessageEvent(text, MessageType.WARNING, key));
    }

    default void logMessage(String text) {
        info(text);
    }

    default void logVerbose(String text) {
        verbose(text);
    }

    default void onInfo(String text) {
        logMessage(text);
    }

    default void onDetail(String text) {
        logVerbose(text);
    }

    default void reportMessage(MessageEvent event) {
        logMessage(event);
    }

    default void logMessage(MessageEvent event) {
        forwardEvent(event);
    }

    default void forwardEvent(MessageEvent event) {
    }

    default void progress(String text, float fraction) {
        reportProgress(text, fraction);
    }

    default void reportProgress(String text, float fraction) {
        setProgress(text, fraction);
    }

    default void setProgress(String text, float fraction) {
        onProgress(text, fraction);
    }

    default void onProgress(String text, float fraction) {
    }

    default void setProgress(int percent) {
        setStep(percent);
    }

    default void setStep(int step) {
        onStep(step);
    }

    default void onStep(int step) {
    }

    default void addTicks(int ticks) {
    }

    default void onDone() {
        onComplete();
    }

    default void onComplete() {
    }

    default void pushPrefix(String prefix) {
    }

    default void appendPrefix(String suffix) {
    }

    default void popPrefix() {
    }

    default void indent(String indent) {
        appendPrefix(indent);
    }

    default void outdent() {
        popPrefix();
    }

    default void unindent() {
        popPrefix();
    }
}
