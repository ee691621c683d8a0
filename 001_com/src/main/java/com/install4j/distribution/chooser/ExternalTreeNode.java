/*
 * Represents a referenced file set as a virtual directory node drawn with the root icon in every
 * state. FileTreeNode.setParent uses its path segment when building descendant paths, and
 * subclasses can change that segment by overriding getDisplayName.
 */
package com.install4j.distribution.chooser;

import com.install4j.config.files.NodeKind;
import com.install4j.designer.tree.FileSetTreeRenderer;

import javax.swing.Icon;

public class ExternalTreeNode extends FileTreeNode {
    private String externalId;
    private boolean externalFiles;

    public ExternalTreeNode(FileTreeModel treeModel, boolean selected, String name, String externalId, boolean externalFiles) {
        super(treeModel, name, null, true, selected, NodeKind.REGULAR);
        this.externalId = externalId;
        this.externalFiles = externalFiles;
    }

    @Override
    public Icon getLeafIcon() {
        return FileSetTreeRenderer.rootIcon;
    }

    @Override
    public Icon getClosedIcon() {
        return FileSetTreeRenderer.rootIcon;
    }

    @Override
    public Icon getOpenIcon() {
        return FileSetTreeRenderer.rootIcon;
    }

    @Override
    public String getPathSegment() {
        // With externalFiles set, the segment is the marker ".i4j_external_" plus the id, e.g.
        // ".i4j_external_abc"; otherwise it is the display name.
        return externalFiles ? ".i4j_external_" + externalId : getDisplayName();
    }

    @Override
    public boolean isVirtual() {
        return true;
    }

    protected String getDisplayName() {
        return getLabel();
    }
}
