package com.install4j.runtime.beans.groups;

/**
 * The direction in which a layout group places its members.
 */
public enum GroupOrientation {
    HORIZONTAL, VERTICAL
}
