package com.welneria.internal.gui.flame;

import java.util.ArrayList;
import java.util.List;

/**
 * The nodes of one depth of a flame graph.
 */
public class FlameRow<F extends FlameNode> {
    private final List<F> nodes = new ArrayList<>();

    public void add(F node) {
        nodes.add(node);
    }

    public List<F> getNodes() {
        return nodes;
    }

    /** The first node below the root that overlaps the range (fractions of the root's width). */
    public F findNode(float from, float to, FlameNode root) {
        for (F node : nodes) {
            float start = node.getRelativeStart(root);
            float end = start + node.getRelativeWidth(root);
            if (start < to && from < end && start >= 0 && end <= 1.0001f) {
                return node;
            }
        }
        return null;
    }
}
