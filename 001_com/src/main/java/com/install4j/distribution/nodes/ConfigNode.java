/*
 * Base for distribution-tree nodes backed by one FileEntry. Subclasses supply the added and edited
 * messages, pasting re-roots the entry in the target project, and the entry is the object that
 * refresh compares.
 */
package com.install4j.distribution.nodes;

import com.install4j.config.ProjectConfig;
import com.install4j.config.files.FileEntry;
import com.install4j.definitiontree.RefreshableConfigNode;

public abstract class ConfigNode extends RefreshableConfigNode {
    private FileEntry config;

    public ConfigNode(FileEntry entry) {
        super("");
        this.config = entry;
    }

    public abstract String getAddedMessage();

    public abstract String getEditedMessage();

    public FileEntry getConfig() {
        return config;
    }

    @Override
    public void pasted(ProjectConfig projectConfig, boolean structural) {
        super.pasted(projectConfig, structural);
        config.setRoot(projectConfig, structural);
    }

    @Override
    protected Object getConfigForRefresh() {
        return config;
    }

}
