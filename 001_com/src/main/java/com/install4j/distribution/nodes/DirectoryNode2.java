/*
 * Node for a directory entry; FileTreeModel casts its config to DirEntry and lists the directory's
 * files.
 */
package com.install4j.distribution.nodes;

import com.install4j.config.files.DirEntry;

public class DirectoryNode2 extends ConfigNode {

    public DirectoryNode2(DirEntry entry) {
        super(entry);
    }

    @Override
    public String getAddedMessage() {
        return "Added directory node to distribution tree";
    }

    @Override
    public String getEditedMessage() {
        return "Edited directory node in distribution tree";
    }
}
