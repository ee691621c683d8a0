package com.install4j.runtime.beans;

public enum ConfigurableActionType {
    ACTION_LIST, SCRIPT
}
