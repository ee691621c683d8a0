/*
 * Node for a single file entry; FileTreeModel adds one chooser node named after the entry's file.
 */
package com.install4j.distribution.nodes;

import com.install4j.config.files.FileEntry;

public class FileNode extends ConfigNode {

    public FileNode(FileEntry entry) {
        super(entry);
    }

    @Override
    public String getAddedMessage() {
        return "Added file node to distribution tree";
    }

    @Override
    public String getEditedMessage() {
        return "Edited file node in distribution tree";
    }
}
