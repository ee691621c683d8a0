/*
 * Holds a RootedConfig as the user object of a Swing tree node, and getConfig casts it back.
 */
package com.install4j.gui.tree;

import com.melmedor.config.RootedConfig;

import javax.swing.tree.DefaultMutableTreeNode;

public class ConfigObjectNode extends DefaultMutableTreeNode {
    public ConfigObjectNode(RootedConfig config) {
        super(config);
    }

    public RootedConfig getConfig() {
        return (RootedConfig) getUserObject();
    }
}
