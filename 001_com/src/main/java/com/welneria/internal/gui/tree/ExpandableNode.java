package com.welneria.internal.gui.tree;

/**
 * Marks a node that only groups other nodes; its children count at its own level.
 */
public interface ExpandableNode {
}
