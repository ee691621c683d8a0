package com.install4j.runtime.beans;

/**
 * Whether a button runs a script or an action list.
 */
public enum ConfigurableActionType {
    ACTION_LIST, SCRIPT
}
