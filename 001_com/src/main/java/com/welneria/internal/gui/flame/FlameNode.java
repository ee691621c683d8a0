package com.welneria.internal.gui.flame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of a flame graph: a name and a value (for example time or bytes); its children share the
 * width of the parent in the order they were added.
 */
public class FlameNode {
    private final String name;
    private final long value;
    private final List<FlameNode> children = new ArrayList<>();
    private FlameNode parent;
    private long offset;

    public FlameNode(String name, long value) {
        this.name = name;
        this.value = value;
    }

    public void addChild(FlameNode child) {
        long used = 0;
        for (FlameNode existing : children) {
            used += existing.value;
        }
        child.parent = this;
        child.offset = used;
        children.add(child);
    }

    public String getName() {
        return name;
    }

    public long getValue() {
        return value;
    }

    public FlameNode getParent() {
        return parent;
    }

    public List<FlameNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    private long getAbsoluteStart() {
        return parent == null ? 0 : parent.getAbsoluteStart() + offset;
    }

    /** Where the node starts, as a fraction of the root's width. */
    public float getRelativeStart(FlameNode root) {
        return root.value == 0 ? 0 : (getAbsoluteStart() - root.getAbsoluteStart()) / (float)root.value;
    }

    /** The node's width as a fraction of the root's width. */
    public float getRelativeWidth(FlameNode root) {
        return root.value == 0 ? 0 : value / (float)root.value;
    }

    @Override
    public String toString() {
        return name;
    }
}
