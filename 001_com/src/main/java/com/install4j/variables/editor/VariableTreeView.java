/*
 * Shows the variable tree's config set as a tree in which each variable's category path becomes
 * nested folders. readConfig rebuilds the tree from the configs, and synchronizeConfig writes the
 * tree back. On the way back it walks the nodes in preorder, rewrites each Variable's category
 * from the folders above it, and refills the config list in that order. Subclasses decide how a
 * config is wrapped in a node and read back from it. createNode treats a null config as a request
 * for a folder.
 */
package com.install4j.variables.editor;

import com.install4j.config.variables.Variable;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.DefinitionTreeModel;
import com.install4j.definitiontree.FolderNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * Tree model over the variables of a variable tree. Folders stand for the categories of the
 * variables: "a/b" puts a variable in folder b inside folder a.
 */
public abstract class VariableTreeView extends DefinitionTreeModel {
    private static final String DEFAULT_NAME = "newVariable";

    private final VariableNameTree variableTree;

    protected VariableTreeView(VariableNameTree variableTree) {
        super(variableTree);
        this.variableTree = variableTree;
    }

    protected abstract ConfigNode createVariableNode(Object config);

    protected abstract Object getConfigFromNode(ConfigTreeNode node);

    @Override
    public void readConfig() {
        // Clearing first lets readConfig run repeatedly without duplicating nodes.
        getRootNode().removeAllChildren();
        for (Object config : variableTree.getConfigSet().getConfigs()) {
            // Configs that are not Variables, and Variables with a null category, both go in with
            // the empty category.
            String category = config instanceof Variable ? ((Variable) config).getCategory() : "";
            addFolderNodes(category == null ? "" : category, true).add(createVariableNode(config));
        }
        // Fired once after the whole rebuild rather than per node, followed by expanding every
        // folder.
        nodeStructureChanged(root);
        expandAll();
    }

    /**
     * Writes the variables back in tree order, with the folder path of each as its category.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void synchronizeConfig() {
        List<Object> configs = new ArrayList<>();
        collectConfigs(configs);
        // The double cast lets plain Objects be stored in the config set's list whatever its
        // declared element type; the list returned by getConfigs is cleared and refilled in place.
        List<Object> target = (List<Object>) (List<?>) variableTree.getConfigSet().getConfigs();
        target.clear();
        target.addAll(configs);
    }

    /**
     * Adds the variables of the tree, depth first, to the list and updates their categories.
     */
    @SuppressWarnings("unchecked")
    public void collectConfigs(List list) {
        // Preorder visits a folder before its contents, so the order of the list matches the order
        // in which the tree is shown.
        Enumeration<TreeNode> nodes = getRootNode().preorderEnumeration();
        while (nodes.hasMoreElements()) {
            TreeNode node = nodes.nextElement();
            // Folder nodes are skipped; only config nodes contribute entries.
            if (node instanceof ConfigNode) {
                // Collecting also changes data, since every Variable gets its category set from
                // its current position.
                Object config = getConfigFromNode((ConfigTreeNode) node);
                if (config instanceof Variable) {
                    ((Variable) config).setCategory(getFolderPath((ConfigTreeNode) node));
                }
                list.add(config);
            }
        }
    }

    /**
     * Joins the names of the nodes between the root and the node, leaving both ends out. For root
     * > a > b > var, the path length is 4, i runs over 1..2 and the result is "a/b". A node
     * directly under the root gives "".
     */
    private String getFolderPath(ConfigTreeNode node) {
        StringBuilder path = new StringBuilder();
        TreeNode[] parents = node.getPath();
        for (int i = 1; i < parents.length - 1; i++) {
            if (path.length() > 0) {
                path.append('/');
            }
            path.append(parents[i].toString());
        }
        return path.toString();
    }

    @Override
    protected String getDefaultNodeName(Object config) {
        // A null config stands for a folder, matching createNode.
        return config == null ? "New Folder" : DEFAULT_NAME;
    }

    @Override
    protected ConfigTreeNode createNode(String name, Object config) {
        // Null config means a folder; otherwise the subclass wraps the config and the node takes
        // the chosen name.
        if (config == null) {
            return new FolderNode(name);
        }
        ConfigNode node = createVariableNode(config);
        node.setName(name);
        return node;
    }
}
