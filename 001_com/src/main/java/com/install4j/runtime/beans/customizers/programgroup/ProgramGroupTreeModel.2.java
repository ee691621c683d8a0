/*
 * Keeps a Swing tree of program group entries in step with the list of entry configs held by the
 * definition tree's customizer. readConfig rebuilds the tree from scratch. If the customizer asks
 * for default launcher links, it first adds a node for each launcher that is not excluded. It then
 * adds the customizer's entry configs, each under the folder nodes that addFolderNodes returns for
 * its name. synchronizeConfig walks the tree in the other direction, derives names and menu paths
 * from each node's position, and hands the collected list to the customizer only when the
 * definition tree reports a change.
 */
package com.install4j.runtime.beans.customizers.programgroup;

import com.install4j.ide.gui.shared.tree.EditableTreeModel;
import com.install4j.ide.gui.shared.tree.EditableTreeNode;
import com.install4j.ide.gui.shared.tree.FolderNode;
import com.install4j.config.launcher.ConfigEntryChecker;
import com.install4j.runtime.beans.screens.components.ProgramGroupEntryConfig;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

public class ProgramGroupTreeModel extends EditableTreeModel {
    /**
     * Source of the customizer and of the modified flag that synchronizeConfig checks and resets.
     */
    private ProgramGroupDefinitionTree definitionTree;

    public ProgramGroupTreeModel(ProgramGroupDefinitionTree definitionTree) {
        super(definitionTree);
        this.definitionTree = definitionTree;
    }

    @Override
    public void readConfig() {
        // Clearing first keeps repeated reads from adding the same entries twice.
        getRootNode().removeAllChildren();
        ProgramGroupEntriesCustomizer customizer = getCustomizer();
        // Launcher nodes are added before the customizer's entries, so they come first among
        // siblings that addFolderNodes places under the same folder.
        if (customizer.isAddDefaultLauncherLinks()) {
            addLauncherNode(definitionTree.getCustomizer().getView().getProjectConfig().getLaunchers().getLauncherConfigs());
        }
        addNodes(customizer.getEntryConfigs());
        // The whole subtree was replaced, so listeners get one structure change for the root
        // instead of per-node insert events.
        nodeStructureChanged(root);
        expandAll();
    }

    private void addNodes(List<ProgramGroupEntryConfig> entryConfigs) {
        for (ProgramGroupEntryConfig entryConfig : entryConfigs) {
            String path = entryConfig.getName();
            // Folder configs only need their folder chain to exist. collectConfigs produces them
            // for empty folders, so an empty folder survives a save and reload.
            boolean isFolder = entryConfig instanceof ProgramGroupFolderConfig;
            EditableTreeNode parent = addFolderNodes(path, isFolder);
            if (!isFolder) {
                parent.add(new ProgramGroupFileNode(entryConfig));
            }
        }
    }

    private void addLauncherNode(List<ConfigEntryChecker> checkers) {
        for (ConfigEntryChecker checker : checkers) {
            if (checker.isExcluded()) {
                continue;
            }
            String path = ProgramGroupLauncherNode.getMenuPath(checker);
            // A launcher's menu path names the launcher itself, so false is passed, as for file
            // entries, and the leaf is added below.
            EditableTreeNode parent = addFolderNodes(path, false);
            parent.add(new ProgramGroupLauncherNode(checker));
        }
    }

    @Override
    public void synchronizeConfig() {
        // Collection runs on every call, and it rewrites entry names and launcher menu paths as it
        // goes. Only the hand-over to the customizer depends on the modified flag.
        List<ProgramGroupEntryConfig> entries = collectConfigs();
        ProgramGroupEntriesCustomizer customizer = getCustomizer();
        if (definitionTree.isModified()) {
            customizer.modified();
            customizer.setEntryConfigs(entries);
            // Resetting after the hand-over means the next call does not save the same list again
            // unless the tree changes.
            definitionTree.resetModified();
        }
    }

    private List<ProgramGroupEntryConfig> collectConfigs() {
        List<ProgramGroupEntryConfig> entries = new ArrayList<ProgramGroupEntryConfig>();
        // Post-order traversal that includes the root, so a node's children come before the node
        // itself. For example, a root with folder Tools containing entry x yields x, then Tools,
        // then the root.
        Enumeration<?> enumeration = getRootNode().depthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
            EditableTreeNode node = (EditableTreeNode) enumeration.nextElement();
            if (node instanceof ProgramGroupFileNode) {
                ProgramGroupFileNode fileNode = (ProgramGroupFileNode) node;
                ProgramGroupEntryConfig config = fileNode.getConfig();
                String ancestorPath = getAncestorPath(node);
                // The stored name is rebuilt from the node's current position. An entry with
                // simple name readme under Tools/Docs becomes "Tools/Docs/readme", so
                // drag-and-drop moves are captured here.
                config.setName(ancestorPath + config.getSimpleName());
                entries.add(config);
            } else if (node instanceof ProgramGroupLauncherNode) {
                ProgramGroupLauncherNode fileNode = (ProgramGroupLauncherNode) node;
                ConfigEntryChecker checker = fileNode.getConfig();
                String ancestorPath = getAncestorPath(node);
                String newPath = ancestorPath + fileNode.getName();
                // The checker is only touched when the path derived from the tree differs from its
                // current menu path.
                if (!ProgramGroupLauncherNode.getMenuPath(checker).equals(newPath)) {
                    checker.setMenuPath(newPath);
                }
            } else if (node instanceof FolderNode) {
                FolderNode folderNode = (FolderNode) node;
                // Only empty folders need their own entry, because non-empty ones are implied by
                // their children's names. The root is excluded. An empty folder Extras under Tools
                // is stored as "Tools/Extras/".
                if (node.getChildCount() == 0 && node != root) {
                    ProgramGroupFolderConfig folderConfig = new ProgramGroupFolderConfig();
                    String ancestorPath = getAncestorPath(node);
                    folderConfig.setName(ancestorPath + folderNode.getName() + "/");
                    entries.add(folderConfig);
                }
            }
        }
        return entries;
    }

    /**
     * Joins the toString of every node strictly between the root and the given node, each followed
     * by a slash. The path root, Tools, Docs, node gives "Tools/Docs/". A direct child of the root
     * gives the empty string.
     */
    private String getAncestorPath(EditableTreeNode node) {
        StringBuilder sb = new StringBuilder();
        TreeNode[] path = node.getPath();
        // skip the root and the node itself
        for (int i = 1; i < path.length - 1; i++) {
            sb.append(path[i].toString());
            sb.append('/');
        }
        return sb.toString();
    }

    @Override
    protected String getDefaultNodeName(Object configInstance) {
        if (configInstance instanceof ProgramGroupEntryConfig) {
            return "New Entry";
        }
        return "New Folder";
    }

    @Override
    protected EditableTreeNode createNode(String nodeName, Object configInstance) {
        if (configInstance instanceof ProgramGroupEntryConfig) {
            ProgramGroupEntryConfig config = (ProgramGroupEntryConfig) configInstance;
            return new ProgramGroupFileNode(config);
        } else {
            return new FolderNode(nodeName);
        }
    }

    private ProgramGroupEntriesCustomizer getCustomizer() {
        return definitionTree.getCustomizer();
    }

    /**
     * Marker type for empty folders. It is told apart from real entries only by the instanceof
     * check in addNodes.
     */
    private static class ProgramGroupFolderConfig extends ProgramGroupEntryConfig {
    }
}
