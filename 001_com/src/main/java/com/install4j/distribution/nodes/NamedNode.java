/*
 * Folder node whose getConfig returns the file-set id that the chooser uses as its file-set name.
 */
package com.install4j.distribution.nodes;

import com.install4j.definitiontree.FolderNode;

public abstract class NamedNode extends FolderNode {

    protected NamedNode(String name) {
        super(name);
    }

    public abstract String getConfig();
}
