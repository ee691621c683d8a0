/*
 * Tree node bound to a Component2 config. Its user object starts as the config's configured name.
 * Every setUserObject call, including a rename through setName, writes the new text back to the
 * config. Pasting reattaches the config to the target project, and both refresh and data-provider
 * lookups return that same config.
 */
package com.install4j.ui.configtree.nodes;

import com.install4j.config.ComponentConfig;
import com.install4j.config.ProjectConfig;
import com.install4j.config.tree.Component2;
import com.install4j.definitiontree.ConfigDataProvider;
import com.install4j.definitiontree.NamedNode;
import com.install4j.definitiontree.RefreshableConfigNode;

public class ConfigObjectTreeNode extends RefreshableConfigNode implements ConfigDataProvider, NamedNode {
    private Component2 config;

    public ConfigObjectTreeNode(Component2 config) {
        super(config.getConfiguredName(false));
        this.config = config;
    }

    @Override
    public void setUserObject(Object userObject) {
        super.setUserObject(userObject);
        config.setName(userObject.toString());
    }

    @Override
    public String getName() {
        return config.getConfiguredName(false);
    }

    @Override
    public void setName(String name) {
        setUserObject(name);
    }

    public Component2 getConfig() {
        return config;
    }

    /**
     * The superclass handles the paste first, and only then is the config's root set to the
     * project it was pasted into.
     */
    @Override
    public void pasted(ProjectConfig project, boolean init) {
        super.pasted(project, init);
        config.setRoot(project, init);
    }

    @Override
    protected Object getConfigForRefresh() {
        return config;
    }

    @Override
    public ComponentConfig getConfigData() {
        return getConfig();
    }
}
