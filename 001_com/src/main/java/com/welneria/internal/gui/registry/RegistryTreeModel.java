/*
 * Builds the registry tree from path segments under a RootNode. ensurePath walks a split path and
 * finds or creates a LeafNode for each segment except the last, returning the parent for the final
 * element. Children are matched by their toString text. New leaves go either straight after the
 * existing leaves or into compareNodes order. With olderJava set, insertion goes through
 * insertNodeInto, which notifies model listeners; otherwise the node is inserted directly and no
 * event is fired.
 */
package com.welneria.internal.gui.registry;

import com.welneria.internal.annotations.Localizable;

import java.util.Enumeration;

import javax.swing.tree.DefaultTreeModel;

import org.jetbrains.annotations.NotNull;

public class RegistryTreeModel extends DefaultTreeModel {

    public RegistryTreeModel() {
        super(new RootNode());
    }

    public RegistryNode ensurePath(String[] split) {
        return ensurePath(split, false);
    }

    public RegistryNode ensurePath(String[] split, boolean olderJava) {
        return ensurePath(split, (RootNode) root, olderJava);
    }

    public RegistryNode ensurePath(String[] split, RegistryNode registryNode) {
        return ensurePath(split, registryNode, false);
    }

    /**
     * Example: {"a","b","c"} finds or adds leaf "a" under the start node, then "b" under "a", and
     * returns "b", leaving "c" to the caller. An empty or one-element array returns the start node
     * unchanged.
     */
    public RegistryNode ensurePath(String[] split, RegistryNode registryNode, boolean olderJava) {
        for (int i = 0; i < split.length - 1; i++) {
            registryNode = getOrAddLeaf(split[i], registryNode, olderJava);
        }
        return registryNode;
    }

    /**
     * The segment text becomes the leaf's user object, and its detail value comes from
     * defaultValueFor, which returns empty text here and can be overridden.
     */
    protected LeafNode createLeaf(String s) {
        return new LeafNode(s, defaultValueFor(s));
    }

    @Localizable
    @NotNull
    protected String defaultValueFor(String s) {
        return "";
    }

    protected LeafNode getOrAddLeaf(String s, RegistryNode registryNode) {
        return getOrAddLeaf(s, registryNode, false);
    }

    /**
     * Only direct children are scanned, and the first LeafNode with equal text is returned.
     * Non-leaf children with the same text are ignored, so a new leaf is added beside them.
     */
    protected LeafNode getOrAddLeaf(String s, RegistryNode registryNode, boolean olderJava) {
        int childCount = registryNode.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RegistryNode child = (RegistryNode) registryNode.getChildAt(i);
            if (child instanceof LeafNode && child.toString().equals(s)) return (LeafNode) child;
        }
        LeafNode newChild = createLeaf(s);
        insertLeaf(newChild, registryNode, olderJava);
        return newChild;
    }

    protected void insertLeaf(RegistryNode leafNode, RegistryNode registryNode) {
        insertLeaf(leafNode, registryNode, false);
    }

    protected void insertLeaf(RegistryNode leafNode, RegistryNode registryNode, boolean olderJava) {
        // insert right after the last existing LeafNode child
        int index = 0;
        int childCount = registryNode.getChildCount();
        // Example: children [Leaf, Leaf, Value] give index 2, and [Leaf, Value, Leaf] give index
        // 3. With no leaf children the new node goes first.
        for (int i = 0; i < childCount; i++) {
            if ((RegistryNode) registryNode.getChildAt(i) instanceof LeafNode) {
                index = i + 1;
            }
        }
        if (olderJava) {
            insertNodeInto(leafNode, registryNode, index);
        } else {
            registryNode.insert(leafNode, index);
        }
    }

    protected LeafNode findLeaf(String elementName, RegistryNode parentNode) {
        return findLeaf(elementName, parentNode, false);
    }

    /**
     * Same lookup as getOrAddLeaf, but a missing leaf is created and placed in sorted position
     * rather than after the other leaves.
     */
    protected LeafNode findLeaf(String elementName, RegistryNode parentNode, boolean olderJava) {
        Enumeration e = parentNode.children();
        while (e.hasMoreElements()) {
            RegistryNode child = (RegistryNode) e.nextElement();
            if (child instanceof LeafNode && child.toString().equals(elementName)) {
                return (LeafNode) child;
            }
        }
        LeafNode newChild = createLeaf(elementName);
        insertSorted(newChild, parentNode, olderJava);
        return newChild;
    }

    protected void insertSorted(RegistryNode child, RegistryNode parent) {
        insertSorted(child, parent, false);
    }

    protected void insertSorted(RegistryNode child, RegistryNode parent, boolean olderJava) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RegistryNode registryNode = (RegistryNode) parent.getChildAt(i);
            // The child goes before the first sibling it compares less than, so it lands after any
            // equal siblings. If no sibling is greater, it is appended. Example: siblings "a","c"
            // and child "b" give index 1.
            if (child.compareNodes(registryNode) < 0) {
                if (olderJava) {
                    insertNodeInto(child, parent, i);
                } else {
                    parent.insert(child, i);
                }
                return;
            }
        }
        if (olderJava) {
            insertNodeInto(child, parent, parent.getChildCount());
        } else {
            parent.add(child);
        }
    }

}
