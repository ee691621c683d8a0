package com.install4j.distribution.nodes;

/**
 * Fixed-name folder; the chooser turns it into an installation directory entry.
 */
public class InstallationDirectoryNode extends FileAttributesNode {
    public InstallationDirectoryNode() {
        super("Installation directory");
    }
}
