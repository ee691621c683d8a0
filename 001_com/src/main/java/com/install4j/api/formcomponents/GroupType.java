package com.install4j.api.formcomponents;

/**
 * The layout of a form component group.
 */
public enum GroupType {
    VERTICAL, HORIZONTAL, TABBED_PANE, SINGLE_TAB
}
