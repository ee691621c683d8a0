package com.install4j.api.beaninfo;

public enum ActionElevationType {
    INHERIT, ELEVATE, DONT_ELEVATE
}
