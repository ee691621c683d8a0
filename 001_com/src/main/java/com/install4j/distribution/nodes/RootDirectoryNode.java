/*
 * Installation-directory node tied to a referenced file set. It keeps the FileSetRef and re-roots
 * it on paste, and FileTreeModel builds the ".i4j_external_" marker from its id.
 */
package com.install4j.distribution.nodes;

import com.install4j.config.ProjectConfig;
import com.install4j.config.files.FileSetRef;

public class RootDirectoryNode extends InstallationDirectoryNode implements ConfigHolder {
    private FileSetRef config;

    public RootDirectoryNode(FileSetRef config) {
        this.config = config;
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
