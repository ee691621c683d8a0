/*
 * Converts between the customizer's flat list of entry configs, whose names carry folder paths
 * separated by '/', and the tree shown to the user. readConfig clears the tree, adds nodes for
 * project launchers not excluded from the menu if the customizer asks for them, then adds entries
 * under folder chains built from their names. synchronizeConfig walks the tree, renames each entry
 * to its folder path plus simple name, updates launcher menu names whose position changed and adds
 * explicit configs for empty folders. The rebuilt list is handed to the customizer only when the
 * tree reports a modification.
 */
package com.install4j.runtime.beans.customizers.programgroup;

import com.install4j.config.associations.LauncherConfig;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.DefinitionTreeModel;
import com.install4j.definitiontree.FolderNode;
import com.install4j.runtime.beans.screens.components.ProgramGroupEntryConfig;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

public class ProgramGroupTreeModel extends DefinitionTreeModel {
    private ProgramGroupDefinitionTree definitionTree;

    public ProgramGroupTreeModel(ProgramGroupDefinitionTree definitionTree) {
        super(definitionTree);
        this.definitionTree = definitionTree;
    }

    public void readConfig() {
        getRootNode().removeAllChildren();

        ProgramGroupEntriesCustomizer customizer = getCustomizer();
        // Launchers are added before user entries, so their folder chains exist first.
        if (customizer.isAddDefaultLauncherLinks()) {
            addLauncherNode(definitionTree.getCustomizer().getView().getProject().getLauncherSettings().getItems());
        }
        addNodes(customizer.getEntryConfigs());
        nodeStructureChanged(root);
        expandAll();
    }

    private void addNodes(List<ProgramGroupEntryConfig> configs) {
        for (ProgramGroupEntryConfig config : configs) {
            String name = config.getName();
            boolean isFolder = config instanceof ProgramGroupFolderConfig;
            // For a folder config only the folder chain is created and no leaf node is added.
            ConfigTreeNode parentNode = addFolderNodes(name, isFolder);
            if (!isFolder) {
                parentNode.add(new ProgramGroupFileNode(config));
            }
        }
    }

    private void addLauncherNode(List<LauncherConfig> configs) {
        for (LauncherConfig config : configs) {
            if (config.isExcludeFromMenu()) {
                continue;
            }
            addFolderNodes(ProgramGroupLauncherNode.getMenuPath(config), false).add(new ProgramGroupLauncherNode(config));
        }
    }

    public void synchronizeConfig() {
        List<ProgramGroupEntryConfig> configs = collectConfigs();
        ProgramGroupEntriesCustomizer customizer = getCustomizer();
        // collectConfigs has already run by now, so entry names and launcher menu names are
        // rewritten even when nothing is pushed to the customizer.
        if (definitionTree.isModified()) {
            customizer.modified();
            customizer.setEntryConfigs(configs);
            definitionTree.resetModified();
        }
    }

    private List<ProgramGroupEntryConfig> collectConfigs() {
        List<ProgramGroupEntryConfig> configs = new ArrayList<ProgramGroupEntryConfig>();
        // The list is filled in the order this enumeration visits nodes.
        Enumeration enumeration = getRootNode().depthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode node = (ConfigTreeNode) enumeration.nextElement();
            if (node instanceof ProgramGroupFileNode) {
                ProgramGroupEntryConfig config = ((ProgramGroupFileNode) node).getConfig();
                // An entry "Readme" inside folder "Docs" is renamed "Docs/Readme".
                config.setName(getAncestorPath(node) + config.getSimpleName());
                configs.add(config);
            } else if (node instanceof ProgramGroupLauncherNode) {
                ProgramGroupLauncherNode launcherNode = (ProgramGroupLauncherNode) node;
                LauncherConfig config = launcherNode.getConfig();
                String menuPath = getAncestorPath(node) + launcherNode.getName();
                // Launchers left in place keep their menu name untouched: at the root, "App" from
                // the configured name equals "" + "App", while moving it into "Tools" sets
                // "Tools/App".
                if (!ProgramGroupLauncherNode.getMenuPath(config).equals(menuPath)) {
                    config.setMenuName(menuPath);
                }
            } else if (node instanceof FolderNode && node.getChildCount() == 0 && node != root) {
                // Add folders that are empty explicitly. Otherwise they would get lost.
                ProgramGroupFolderConfig config = new ProgramGroupFolderConfig();
                // The trailing '/' marks a folder-only config, for example "Docs/Empty/".
                config.setName(getAncestorPath(node) + ((FolderNode) node).getName() + "/");
                configs.add(config);
            }
        }
        return configs;
    }

    private String getAncestorPath(ConfigTreeNode node) {
        StringBuilder sb = new StringBuilder();
        TreeNode[] parents = node.getPath();
        // Skips the root at index 0 and the node itself at the end, so root, Docs, Sub, entry
        // yields "Docs/Sub/".
        for (int i = 1; i < parents.length - 1; i++) {
            sb.append(parents[i].toString());
            sb.append('/');
        }
        return sb.toString();
    }

    protected String getDefaultNodeName(Object config) {
        if (config instanceof ProgramGroupEntryConfig) {
            return "New Entry";
        } else {
            return "New Folder";
        }
    }

    /**
     * Any config that is not an entry gets a plain folder node named as given.
     */
    protected ConfigTreeNode createNode(String name, Object config) {
        if (config instanceof ProgramGroupEntryConfig) {
            return new ProgramGroupFileNode((ProgramGroupEntryConfig) config);
        } else {
            return new FolderNode(name);
        }
    }

    private ProgramGroupEntriesCustomizer getCustomizer() {
        return definitionTree.getCustomizer();
    }

    /**
     * Marker type for empty-folder configs; readConfig recognizes it to create folders without a
     * leaf.
     */
    private static class ProgramGroupFolderConfig extends ProgramGroupEntryConfig {
    }
}
