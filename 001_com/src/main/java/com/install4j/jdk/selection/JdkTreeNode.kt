/*
 * Base tree node that wraps a JdkNode and shows its display name both in styled labels and in
 * toString. By default it renders folder icons for every state, leaves included. Being sealed, its
 * subclasses must be declared in the same package and module.
 */
package com.install4j.jdk.selection

import com.welneria.internal.gui.Icons
import com.install4j.jdk.spi.JdkNode
import com.jidesoft.swing.StyledLabelBuilder
import com.jidesoft.tree.StyledTreeCellRenderer
import javax.swing.tree.DefaultMutableTreeNode

sealed class JdkTreeNode<T : JdkNode>(val node: T) : DefaultMutableTreeNode() {
    open fun customizeRenderer(renderer: StyledTreeCellRenderer) {
        renderer.closedIcon = Icons.CLOSED_FOLDER
        renderer.openIcon = Icons.OPEN_FOLDER
        renderer.leafIcon = Icons.OPEN_FOLDER
    }

    open fun appendPlatforms(builder: StyledLabelBuilder) {
        builder.add(node.displayName)
    }

    override fun toString(): String {
        return node.displayName
    }
}
