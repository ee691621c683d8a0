package com.install4j.jdk;

import com.install4j.api.context.ProgressInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Progress of finding or downloading a JDK: status messages, cancellation, warnings and actions
 * that run once the work is done (for example dialogs that must wait for the end of a build).
 */
public interface JdkProgress extends ProgressInterface {

    boolean isCanceled();

    void addDeferredAction(Function0<Unit> action);

    void showWarning(String title, String message);

    default void runDeferredActions() {
    }

    /**
     * Asked before a JDK is downloaded; true allows it.
     */
    default boolean askForDownload() {
        return true;
    }

    default <T> T executeWithProgress(String message, Function0<? extends T> callable) {
        setStatusMessage(message);
        return callable.invoke();
    }
}
