/*
 * Wraps a provider category node for use in the release selection tree.
 */
package com.install4j.jdk.selection

import com.install4j.jdk.spi.JdkCategoryNode

internal class CategoryNode(delegate: JdkCategoryNode) : JdkTreeNode<JdkCategoryNode>(delegate)
