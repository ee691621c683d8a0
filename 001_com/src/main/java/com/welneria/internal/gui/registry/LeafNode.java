/*
 * Tree node for a named path segment: the constructor label becomes the node's user object and so
 * its toString text, while getLabel returns the separate value text that the dialog shows as
 * detail.
 */
package com.welneria.internal.gui.registry;

import com.welneria.internal.annotations.Localizable;

import org.jetbrains.annotations.NotNull;

public class LeafNode extends RegistryNode {

    @Localizable
    @NotNull
    private String value;

    public LeafNode(String label) {
        this(label, "");
    }

    public LeafNode(String label, @Localizable @NotNull String value) {
        super(label);
        this.value = value;
    }

    @Override
    public int compareNodes(@NotNull RegistryNode o) {
        // Against another kind of node, the other node's ordering decides and is negated, so both
        // directions of the comparison agree.
        if (!(o instanceof LeafNode)) {
            return -o.compareNodes(this);
        }
        return super.compareNodes(o);
    }

    @Override
    @Localizable
    @NotNull
    public String getLabel() {
        return value;
    }

    @Override
    public int compareTo(@NotNull Object o) {
        return compareNodes((RegistryNode) o);
    }
}
