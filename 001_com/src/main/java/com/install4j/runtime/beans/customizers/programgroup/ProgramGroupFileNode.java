/*
 * Tree node holding one program-group entry config and keeping the config's name in step with
 * edits to the node's label, while getName reports the config's simple name.
 */
package com.install4j.runtime.beans.customizers.programgroup;

import com.install4j.definitiontree.NamedNode;
import com.install4j.definitiontree.RefreshableConfigNode;
import com.install4j.runtime.beans.screens.components.ProgramGroupEntryConfig;

public class ProgramGroupFileNode extends RefreshableConfigNode implements NamedNode {
    private ProgramGroupEntryConfig config;

    public ProgramGroupFileNode(ProgramGroupEntryConfig config) {
        super(config.getName());
        this.config = config;
    }

    public void setUserObject(Object o) {
        super.setUserObject(o);
        // Only the bare label is written here; collectConfigs in the tree model later prefixes the
        // ancestor folder path.
        config.setName(o.toString());
    }

    public ProgramGroupEntryConfig getConfig() {
        return config;
    }

    public String getName() {
        return config.getSimpleName();
    }

    public void setName(String name) {
        setUserObject(name);
    }

    @Override
    protected Object getConfigForRefresh() {
        return config;
    }
}
