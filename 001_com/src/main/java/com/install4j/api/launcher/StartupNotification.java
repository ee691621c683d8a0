package com.install4j.api.launcher;

public class StartupNotification {
}
