package com.install4j.api.beans;

public enum ReplacementMode {
    PLAIN, XML, JAVA_PROPERTIES
}
