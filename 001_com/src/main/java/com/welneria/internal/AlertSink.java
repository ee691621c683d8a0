package com.welneria.internal;

/**
 * Shows the alerts that AlertDispatcher receives.
 */
public interface AlertSink {
    void showAlert(String title, String message, Severity severity);
}
