/*
 * Tree node for a single JDK release. It uses the release icon for every state and is followed by
 * its platforms in a secondary color.
 */
package com.install4j.jdk.selection

import com.welneria.internal.gui.ButtonSizes
import com.welneria.internal.gui.Icons
import com.install4j.jdk.spi.JdkReleaseNode
import com.jidesoft.swing.StyledLabelBuilder
import com.jidesoft.tree.StyledTreeCellRenderer

internal class ReleaseNode(delegate: JdkReleaseNode) : JdkTreeNode<JdkReleaseNode>(delegate) {
    override fun customizeRenderer(renderer: StyledTreeCellRenderer) {
        renderer.closedIcon = Icons.JDK_RELEASE
        renderer.openIcon = Icons.JDK_RELEASE
        renderer.leafIcon = Icons.JDK_RELEASE
    }

    override fun appendPlatforms(builder: StyledLabelBuilder) {
        super.appendPlatforms(builder)
        // For platforms a and b, this appends " [a, b]" after whatever the base class added.
        builder.add(node.platforms.joinToString(prefix = " [", postfix = "]"), ButtonSizes.SECONDARY_FOREGROUND)
    }
}
