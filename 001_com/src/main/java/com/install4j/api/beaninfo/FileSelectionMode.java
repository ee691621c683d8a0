package com.install4j.api.beaninfo;

public enum FileSelectionMode {
    FILES_ONLY, DIRECTORIES_ONLY, FILES_AND_DIRECTORIES
}
