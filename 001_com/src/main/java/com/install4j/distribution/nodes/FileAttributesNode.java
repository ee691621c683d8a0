/*
 * Folder node that carries an enabled flag, off by default, and a permission string that defaults
 * to "755". FileTreeModel turns each such node into a directory node of the chooser tree and
 * recurses into it.
 */
package com.install4j.distribution.nodes;

import com.install4j.definitiontree.FolderNode;

import java.io.File;

public class FileAttributesNode extends FolderNode {

    private boolean enabled = false;
    private String permissions = "755";

    public FileAttributesNode(String name) {
        super(name);
    }

    public String getFullPath() {
        return getPathFrom(3, File.separatorChar);
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

}
