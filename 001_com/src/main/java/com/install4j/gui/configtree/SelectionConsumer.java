/*
 * Receives the item chain that TreePanel reads from the selected node.
 */
package com.install4j.gui.configtree;

import java.util.List;

public interface SelectionConsumer {

    void accept(List<TreeItem> treeItems);
}
