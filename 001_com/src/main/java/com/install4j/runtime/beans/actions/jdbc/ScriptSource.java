package com.install4j.runtime.beans.actions.jdbc;

public enum ScriptSource {
    DIRECT, FILE
}
