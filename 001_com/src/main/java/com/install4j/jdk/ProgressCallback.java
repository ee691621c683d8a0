package com.install4j.jdk;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Receives the progress of creating a JRE bundle (status, detail, percent, cancel request).
 * Deferred actions and warnings are dropped, as in a progress panel.
 */
public interface ProgressCallback extends JdkProgress {
    @Override
    default void addDeferredAction(Function0<Unit> action) {
    }

    @Override
    default void showWarning(String title, String message) {
    }
}
