package com.install4j.runtime.beans.groups;

public enum GroupOrientation {
    HORIZONTAL, VERTICAL
}
