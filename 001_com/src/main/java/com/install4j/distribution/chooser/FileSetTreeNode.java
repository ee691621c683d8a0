/*
 * Represents one file set as a virtual directory node whose target file is fixed to the marker
 * path built by filesetPath. Its empty path segment keeps it out of the paths that
 * FileTreeNode.setParent builds for its descendants. FileTreeModel compares this marker path with
 * stored file-set items to decide whether the node starts checked.
 */
package com.install4j.distribution.chooser;

import com.install4j.config.files.NodeKind;
import com.install4j.designer.tree.FileSetTreeRenderer;

import java.io.File;

import javax.swing.Icon;

public class FileSetTreeNode extends FileTreeNode {
    private String filesetName;
    private File filesetDir;

    /**
     * For example, id "lib" gives ".i4j_fileset_lib", and the empty id gives ".i4j_fileset_".
     */
    public static String filesetPath(String filesetName) {
        return ".i4j_fileset_" + filesetName;
    }

    public FileSetTreeNode(FileTreeModel treeModel, boolean selected, String name, String filesetName) {
        super(treeModel, name, null, true, selected, NodeKind.REGULAR);
        this.filesetName = filesetName;
        this.filesetDir = new File(filesetPath(filesetName));
    }

    @Override
    public Icon getLeafIcon() {
        return getIcon();
    }

    @Override
    public Icon getClosedIcon() {
        return getIcon();
    }

    @Override
    public Icon getOpenIcon() {
        return getIcon();
    }

    private Icon getIcon() {
        // The empty id, which is the default file set's, gets the scaled icon.
        return filesetName.isEmpty() ? FileSetTreeRenderer.filesetIconScaled : FileSetTreeRenderer.filesetIcon;
    }

    public String getFilesetName() {
        return filesetName;
    }

    @Override
    public File getTargetFile() {
        return filesetDir;
    }

    @Override
    public String getPathSegment() {
        return "";
    }

    @Override
    public boolean isVirtual() {
        return true;
    }


}
