package com.install4j.runtime.installer;

public enum MediaPlatformType {
    WINDOWS, MACOS, UNIX
}
