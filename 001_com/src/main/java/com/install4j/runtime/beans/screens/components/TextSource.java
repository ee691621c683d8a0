package com.install4j.runtime.beans.screens.components;

public enum TextSource {
    DIRECT, FILE
}
