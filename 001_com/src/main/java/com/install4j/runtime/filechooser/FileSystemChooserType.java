package com.install4j.runtime.filechooser;

public enum FileSystemChooserType {
    FILES, DIRECTORIES
}
