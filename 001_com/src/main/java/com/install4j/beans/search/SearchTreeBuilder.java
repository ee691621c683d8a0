/*
 * Fills the result tree by building nodes for each search path under the root node.
 */
package com.install4j.beans.search;

import com.install4j.gui.configtree.TreeModelBase2;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class SearchTreeBuilder extends TreeModelBase2<SearchPath> {

  @Override
  protected void populate(List<SearchPath> data) {
    // A null list adds no nodes to the tree.
    if (data == null) {
      return;
    }
    DefaultMutableTreeNode rootNode = getRootNode();
    for (SearchPath path : data) {
      buildNodes(rootNode, path.getPath());
    }
  }
}
