package com.welneria.internal;

/**
 * Hands alerts to the installed sink; before one is installed they go to standard error.
 */
public class AlertDispatcher {
    private static AlertSink sink;

    public static void setSink(AlertSink sink) {
        AlertDispatcher.sink = sink;
    }

    public static void alert(String title, String message, Severity severity) {
        AlertSink current = sink;
        if (current != null) {
            current.showAlert(title, message, severity);
        } else {
            System.err.println(severity + ": " + title + ": " + message);
        }
    }
}
