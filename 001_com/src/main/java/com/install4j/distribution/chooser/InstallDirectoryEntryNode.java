/*
 * Installation-directory entry of the chooser tree, always labeled "Installation directory" and
 * drawn with the scaled root icon. Its display name is empty, so without external files its path
 * segment is empty. The name is the referenced file set's id, or empty for the plain installation
 * directory, and setParent skips the node when it is empty.
 */
package com.install4j.distribution.chooser;

import com.install4j.designer.tree.FileSetTreeRenderer;

import javax.swing.Icon;

public class InstallDirectoryEntryNode extends ExternalTreeNode {
    private String name;

    public InstallDirectoryEntryNode(FileTreeModel treeModel, boolean selected, String name, boolean externalFiles) {
        super(treeModel, selected, "Installation directory", name, externalFiles);

        this.name = name;
    }

    @Override
    public Icon getLeafIcon() {
        return FileSetTreeRenderer.rootIconScaled;
    }

    @Override
    public Icon getClosedIcon() {
        return FileSetTreeRenderer.rootIconScaled;
    }

    @Override
    public Icon getOpenIcon() {
        return FileSetTreeRenderer.rootIconScaled;
    }

    public String getDirectoryName() {
        return name;
    }

    @Override
    protected String getDisplayName() {
        return "";
    }
}
