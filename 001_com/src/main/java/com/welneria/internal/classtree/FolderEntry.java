package com.welneria.internal.classtree;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * A directory of a collected class path, given by its node in a file tree; a relative source path
 * is resolved against the base directory.
 */
public class FolderEntry extends DirectoryClasspathEntry {
    private RefreshableNode rootNode;
    private File baseDirectory;

    public void setRootNode(RefreshableNode rootNode) {
        this.rootNode = rootNode;
        updatePath();
    }

    public void setBaseDirectory(File baseDirectory) {
        this.baseDirectory = baseDirectory;
        updatePath();
    }

    private void updatePath() {
        if (rootNode != null && rootNode.getSourceFile() != null) {
            File file = rootNode.getSourceFile();
            setPath((file.isAbsolute() || baseDirectory == null ? file : new File(baseDirectory, file.getPath())).getPath());
        }
    }

    /** The names of the path's parts, from the first to the last. */
    public static List<String> splitPath(File file) {
        List<String> names = new ArrayList<>();
        for (File current = file; current != null; current = current.getParentFile()) {
            if (!current.getName().isEmpty()) {
                names.addFirst(current.getName());
            }
        }
        return names;
    }

    /** The child whose text is the name, or null. */
    public static TreeNode findChild(TreeNode parent, String name) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (name.equals(String.valueOf(parent.getChildAt(i)))) {
                return parent.getChildAt(i);
            }
        }
        return null;
    }
}
