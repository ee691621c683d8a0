/*
 * Marker type shared by all items shown as nodes in these trees.
 */
package com.install4j.gui.configtree;

public interface TreeItem {
}
