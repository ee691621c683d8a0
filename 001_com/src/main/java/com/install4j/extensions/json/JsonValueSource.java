package com.install4j.extensions.json;

public enum JsonValueSource {
    TEXT, VARIABLE
}
