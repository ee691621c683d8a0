/*
 * Callback that FileTreeNode calls, through its model's listener, when a check changes.
 */
package com.install4j.distribution.chooser;

public interface SelectionListener {
    void nodeSelected(FileTreeNode treeNode);

}
