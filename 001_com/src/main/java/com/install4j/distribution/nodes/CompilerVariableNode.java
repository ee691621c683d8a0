/*
 * Node for an entry whose files come from a compiler variable; FileTreeModel splits the variable's
 * value into file nodes. getVariable narrows the stored entry to CompilerVariableEntry, and
 * getConfig returns the same object typed as FileEntry.
 */
package com.install4j.distribution.nodes;

import com.install4j.config.files.CompilerVariableEntry;
import com.install4j.config.files.FileEntry;

public class CompilerVariableNode extends ConfigNode {

    public CompilerVariableNode(CompilerVariableEntry entry) {
        super(entry);
    }

    @Override
    public String getAddedMessage() {
        return "Added compiler variable node to distribution tree";
    }

    @Override
    public String getEditedMessage() {
        return "Edited compiler variable node in distribution tree";
    }

    public CompilerVariableEntry getVariable() {
        return (CompilerVariableEntry) super.getConfig();
    }

    @Override
    public FileEntry getConfig() {
        return getVariable();
    }
}
