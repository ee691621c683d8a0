package com.welneria.internal;

/**
 * How serious an alert is.
 */
public enum Severity {
    INFO,
    WARNING,
    ERROR
}
