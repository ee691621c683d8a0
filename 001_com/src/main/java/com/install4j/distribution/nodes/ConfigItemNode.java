/*
 * Named file-set node that writes edits back into its FileSet. Renaming the node sets the file
 * set's name, and pasting re-roots the file set in the target project. FileTreeModel uses the id
 * from getConfig as the file-set name of its chooser nodes.
 */
package com.install4j.distribution.nodes;

import com.install4j.config.ComponentConfig;
import com.install4j.config.ProjectConfig;
import com.install4j.config.files.FileSet;
import com.install4j.definitiontree.ConfigDataProvider;

/**
 * File set node; getConfig returns the file set id, while getFileSet and getConfigData return the
 * file set itself.
 */
public class ConfigItemNode extends NamedNode implements ConfigDataProvider {
    private FileSet config;

    public ConfigItemNode(FileSet entry) {
        super(entry.getConfiguredName(false));
        this.config = entry;
    }

    @Override
    public void setUserObject(Object object) {
        super.setUserObject(object);
        // toString turns any user object into the new name.
        config.setName(object.toString());
    }

    @Override
    public String getConfig() {
        return config.getId();
    }

    @Override
    public void pasted(ProjectConfig projectConfig, boolean structural) {
        super.pasted(projectConfig, structural);
        config.setRoot(projectConfig, structural);
    }

    @Override
    public ComponentConfig getConfigData() {
        return getFileSet();
    }

    public FileSet getFileSet() {
        return config;
    }
}
