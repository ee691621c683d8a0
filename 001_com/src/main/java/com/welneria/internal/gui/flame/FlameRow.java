package com.welneria.internal.gui.flame;

import java.util.ArrayList;
import java.util.List;

/**
 * The nodes of one depth of a flame graph.
 */
public class FlameRow {
    private final List<FlameNode> nodes = new ArrayList<>();

    public void add(FlameNode node) {
        nodes.add(node);
    }

    public List<FlameNode> getNodes() {
        return nodes;
    }

    /** The first node below the root that overlaps the range (fractions of the root's width). */
    public FlameNode findNode(float from, float to, FlameNode root) {
        for (FlameNode node : nodes) {
            float start = node.getRelativeStart(root);
            float end = start + node.getRelativeWidth(root);
            if (start < to && from < end && start >= 0 && end <= 1.0001f) {
                return node;
            }
        }
        return null;
    }
}
