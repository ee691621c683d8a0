package com.install4j.api.beaninfo;

public enum CustomizerPlacement {
    BEFORE_PROPERTIES, AFTER_PROPERTIES
}
