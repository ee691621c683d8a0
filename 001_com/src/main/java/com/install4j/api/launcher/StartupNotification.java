package com.install4j.api.launcher;

/**
 * Notifies a running single-instance application of further starts. The runtime implements it; the
 * IDE only names the class in help texts.
 */
public class StartupNotification {
}
