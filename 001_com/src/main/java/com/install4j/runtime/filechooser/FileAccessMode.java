package com.install4j.runtime.filechooser;

public enum FileAccessMode {
    OPEN, SAVE
}
