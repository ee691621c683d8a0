/*
 * Implemented by tree nodes to return the TreeItem they display.
 */
package com.install4j.gui.configtree;

public interface NodeSource {
    TreeItem getItem();
}
