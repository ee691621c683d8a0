package com.install4j.api.context;

public enum ControlButtonType {
    NEXT, PREVIOUS, CANCEL
}
