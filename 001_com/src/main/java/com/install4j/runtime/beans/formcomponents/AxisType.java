package com.install4j.runtime.beans.formcomponents;

public enum AxisType {
    HORIZONTAL, VERTICAL
}
