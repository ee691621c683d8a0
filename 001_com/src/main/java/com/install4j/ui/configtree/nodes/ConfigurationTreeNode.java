/*
 * Folder node bound to a Folder config; renaming the node through setUserObject renames the
 * folder, and a paste sets the folder's root to the target project after the superclass handles
 * it.
 */
package com.install4j.ui.configtree.nodes;

import com.install4j.config.ProjectConfig;
import com.install4j.config.tree.Folder;
import com.install4j.definitiontree.FolderNode;

public class ConfigurationTreeNode extends FolderNode {
    private Folder config;

    public ConfigurationTreeNode(Folder config) {
        super(config.getConfiguredName(false));
        this.config = config;
    }

    @Override
    public void setUserObject(Object userObject) {
        super.setUserObject(userObject);
        config.setName(userObject.toString());
    }

    public Folder getConfig() {
        return config;
    }

    @Override
    public void pasted(ProjectConfig project, boolean init) {
        super.pasted(project, init);
        config.setRoot(project, init);
    }
}
