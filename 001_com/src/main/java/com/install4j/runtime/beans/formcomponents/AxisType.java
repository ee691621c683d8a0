package com.install4j.runtime.beans.formcomponents;

/**
 * The axis along which a group image cuts off an edge stripe.
 */
public enum AxisType {
    HORIZONTAL, VERTICAL
}
