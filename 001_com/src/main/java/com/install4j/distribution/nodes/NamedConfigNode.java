/*
 * Folder node for a referenced file set, built from a FileSetRef and named after it. Renaming the
 * node writes the new name back to the reference, and pasting re-roots the reference in the target
 * project. FileTreeModel shows it as an ExternalTreeNode.
 */
package com.install4j.distribution.nodes;

import com.install4j.config.ProjectConfig;
import com.install4j.config.files.FileSetRef;
import com.install4j.definitiontree.FolderNode;

public class NamedConfigNode extends FolderNode implements ConfigHolder {
    private FileSetRef config;

    public NamedConfigNode(FileSetRef config) {
        super(config.getConfiguredName(false));
        this.config = config;
    }

    @Override
    public void setUserObject(Object object) {
        super.setUserObject(object);
        config.setName(((String) object));
    }

    @Override
    public FileSetRef getConfig() {
        return config;
    }

    @Override
    public void pasted(ProjectConfig projectConfig, boolean structural) {
        super.pasted(projectConfig, structural);
        config.setRoot(projectConfig, structural);
    }
}
