/*
 * Base check-tree node for the file chooser. It holds a label, an optional source file, a
 * directory flag and a node kind, and it rebuilds its target path each time it is attached.
 * setParent joins the path segments of all ancestors below the root, and subclasses change their
 * share through getPathSegment. FileTreeModel reads these target paths to match and store file-set
 * items. Check-state changes are passed to the model's modification listener when that listener is
 * a SelectionListener.
 */
package com.install4j.distribution.chooser;

import com.welneria.internal.classtree.RefreshableNode;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.tree.AbstractCheckNode;
import com.welneria.internal.gui.tree.CheckableNode;
import com.welneria.internal.util.ModificationListener;
import com.install4j.config.files.NodeKind;

import java.io.File;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * a node in the file system tree
 */
public class FileTreeNode extends AbstractCheckNode implements RefreshableNode {
    private String label;
    private File targetFile;
    private File sourceFile;
    private boolean directory;
    private NodeKind type;

    /**
     * The root's target is the empty path, which shouldSelect treats as having no parent prefix.
     */
    public static FileTreeNode createRoot(FileTreeModel treeModel) {
        FileTreeNode node = new FileTreeNode(treeModel, "Installation directory", null, true, false, NodeKind.REGULAR);
        node.targetFile = new File("");
        return node;
    }

    public FileTreeNode(FileTreeModel treeModel, String file, File sourceFile, boolean directory, boolean selected, NodeKind type) {
        super(treeModel, selected);

        // An empty label is rejected with a RuntimeException.
        if (file.isEmpty())
            throw new RuntimeException();
        label = file;
        this.sourceFile = sourceFile;
        this.directory = directory;
        this.type = type;
    }

    @Override
    public FileTreeModel getModel() {
        return (FileTreeModel) super.getModel();
    }

    /**
     * @return whether this node represents a directory
     */
    public boolean getDirectory() {
        return directory;
    }

    @Override
    public Icon getLeafIcon() {
        return directory ? Icons.FOLDER : Icons.FILE;
    }


    /**
     * Two nodes count as the same for refresh when their target files are equal, whatever their
     * labels or kinds.
     */
    @Override
    public boolean isEquivalentForRefresh(CheckableNode checkableNode) {
        if (checkableNode instanceof FileTreeNode) {
            return Objects.equals(getTargetFile(), ((FileTreeNode) checkableNode).getTargetFile());
        }
        return false;
    }

    public NodeKind getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    @Override
    protected String getNodeText() {
        // A kind that shows itself prefixes the label in brackets.
        return type.showsKind() ? "[" + type + "] " + label : label;
    }

    /**
     * @return the file this node represents
     */
    public File getTargetFile() {
        return targetFile;
    }

    @Override
    public File getSourceFile() {
        return sourceFile;
    }

    public String getPathSegment() {
        return label;
    }

    /**
     * Rebuilds the target on each attach from the nodes below the root; root to "lib" to "a.jar"
     * gives "lib/a.jar". Empty segments and installation-directory entries with an empty name are
     * skipped, and an empty result becomes ".". Children take their parent's target only when they
     * are attached, so a parent must be attached first, as addChildNodes does.
     */
    @Override
    public void setParent(MutableTreeNode parent) {
        super.setParent(parent);

        StringBuilder result = new StringBuilder();
        TreeNode[] path = getPath();
        for (int i = 1; i < path.length; i++) {
            FileTreeNode fileTreeNode = (FileTreeNode) path[i];
            if (fileTreeNode instanceof InstallDirectoryEntryNode) {
                InstallDirectoryEntryNode installDirectoryEntryNode = (InstallDirectoryEntryNode) fileTreeNode;
                if (installDirectoryEntryNode.getDirectoryName().isEmpty())
                    continue;
            }
            String pathSegment = fileTreeNode.getPathSegment();
            if (pathSegment.isEmpty())
                continue;
            result.append(pathSegment);
            // Segments are joined with the platform's separator character.
            if (i < path.length - 1)
                result.append(File.separatorChar);
        }
        if (result.isEmpty())
            result.append(".");
        targetFile = new File(result.toString());
    }

    public boolean isVirtual() {
        return false;
    }

    @Override
    protected void selectionChanged() {
        ModificationListener modificationListener = getModel().getModificationListener();
        if (modificationListener instanceof com.install4j.distribution.chooser.SelectionListener) {
            ((com.install4j.distribution.chooser.SelectionListener) modificationListener).nodeSelected(this);
        }
    }
}
