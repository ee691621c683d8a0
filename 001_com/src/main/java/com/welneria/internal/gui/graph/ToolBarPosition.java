package com.welneria.internal.gui.graph;

/**
 * Where a graph's tool bar sits.
 */
public enum ToolBarPosition {
    TOP, BOTTOM
}
