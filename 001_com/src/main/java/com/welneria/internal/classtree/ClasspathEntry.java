package com.welneria.internal.classtree;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.swing.tree.DefaultTreeModel;

/**
 * One entry of a class path: a file, a directory or an archive, given by its path.
 */
public abstract class ClasspathEntry extends AbstractClassProvider {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    protected InputStream openStream() {
        try {
            return openResource(MODULE_INFO_FILE);
        } catch (IOException e) {
            return null;
        }
    }

    /** The resource at the path inside this entry, or null if there is none. */
    protected abstract InputStream openResource(String resourcePath) throws IOException;

    @Override
    public InputStream openStream(ClassItem item) throws IOException {
        return openResource(item.getResourcePath());
    }

    /** Adds a package node per path segment and a class node per class. */
    @Override
    public void populateModel(DefaultTreeModel model, boolean clear, CancelIndicator cancelFlag) {
        ClassTreeNode root = (ClassTreeNode)model.getRoot();
        Iterator<ClassItem> it = classIterator(true);
        while (it.hasNext() && (cancelFlag == null || !cancelFlag.isCanceled())) {
            ClassItem item = it.next();
            if (!item.isClass() || item.getName().endsWith(MODULE_INFO)) {
                continue;
            }
            String[] segments = item.getName().split("/");
            ClassTreeNode parent = root;
            for (int i = 0; i < segments.length; i++) {
                parent = findOrInsertChild(segments[i], parent, i == segments.length - 1, model, clear);
            }
        }
        if (clear) {
            model.nodeStructureChanged(root);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && java.util.Objects.equals(((ClasspathEntry)o).path, path);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(path);
    }
}
