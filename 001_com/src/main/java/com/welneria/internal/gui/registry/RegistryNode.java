/*
 * Base for every node in the registry tree. Nodes are ordered by comparing their toString text,
 * and getLabel supplies detail text that is empty unless a subclass overrides it.
 */
package com.welneria.internal.gui.registry;

import com.welneria.internal.annotations.Localizable;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jetbrains.annotations.NotNull;

public abstract class RegistryNode extends DefaultMutableTreeNode implements Comparable {

    public RegistryNode() {
    }

    public RegistryNode(Object value) {
        super(value);
    }

    public int compareNodes(@NotNull RegistryNode o) {
        return toString().compareTo(o.toString());
    }

    @NotNull
    @Localizable
    public String getLabel() {
        return "";
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // An argument that is not a RegistryNode throws ClassCastException.
        return compareNodes((RegistryNode) o);
    }
}
