package com.install4j.runtime.beans.actions.jdbc;

/**
 * Where an SQL script action takes its script from.
 */
public enum ScriptSource {
    DIRECT, FILE
}
