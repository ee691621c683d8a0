package com.install4j.api.formcomponents;

public enum GroupType {
    VERTICAL, HORIZONTAL, TABBED_PANE, SINGLE_TAB
}
