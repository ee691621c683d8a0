/*
 * Tree model whose root is an unnamed folder and whose nodes mirror a project configuration that
 * subclasses read in and write back. It creates uniquely named nodes inside a folder and builds
 * folder chains from paths split on forward or back slashes. It also removes nodes and fires the
 * matching model events, expanding parents in the owning tree as children are appended.
 */
package com.install4j.definitiontree;

import com.install4j.config.ProjectConfig;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public abstract class DefinitionTreeModel extends DefaultTreeModel {

    private DefinitionTreePanel definitionTree;

    public DefinitionTreeModel(DefinitionTreePanel definitionTree) {
        super(new FolderNode(""));
        this.definitionTree = definitionTree;
    }

    public abstract void readConfig();

    public abstract void synchronizeConfig();

    protected abstract String getDefaultNodeName(Object configurationObject);

    protected abstract ConfigTreeNode createNode(String name, Object srcConfigurationObject);

    public void clear() {
        // nodeStructureChanged is needed so views drop the removed children.
        getRootNode().removeAllChildren();
        nodeStructureChanged(root);
    }

    /**
     * Tries candidate names with an increasing counter until one is unused in the folder, calling
     * getDefaultNodeName on each try. A name ending in '}' gets the number before the brace: 'x}',
     * then 'x2}', 'x3}'. Other names become 'Item', 'Item (2)', 'Item (3)'. The new node is
     * appended and its path returned.
     */
    public TreePath newStandardNode(FolderNode folderNode, Object srcConfigurationObject) {
        int count = 0;
        while (true) {
            count++;
            String name = getDefaultNodeName(srcConfigurationObject);
            if (name.endsWith("}")) {
                String postfix = (count > 1) ? String.valueOf(count) : "";
                name = name.substring(0, name.length() - 1) + postfix + "}";
            } else {
                name = getNumberedName(name, count);
            }
            if (!containsNode(folderNode, name, srcConfigurationObject)) {
                ConfigTreeNode newNode = createNode(name, srcConfigurationObject);
                addNode(newNode, folderNode);
                return new TreePath(newNode.getPath());
            }
        }
    }

    public void addNode(ConfigTreeNode node, FolderNode parent) {
        parent.add(node);
        childNodeAppended(parent);
    }

    protected String getNumberedName(String baseName, int count) {
        return baseName + (count > 1 ? (" (" + count + ")") : "");
    }

    protected DefinitionTreePanel getDefinitionTree() {
        return definitionTree;
    }

    protected ProjectConfig getConfig() {
        return definitionTree.getFrame().getProject2();
    }

    protected void allNodesChanged() {
        Enumeration enumeration = ((DefaultMutableTreeNode) root).depthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
            TreeNode node = (TreeNode) enumeration.nextElement();
            nodeChanged(node);
        }
    }

    /**
     * Assumes the new child was appended as the last child, since the inserted index is childCount
     * - 1; the parent is then expanded in the tree.
     */
    protected void childNodeAppended(ConfigTreeNode parentNode) {
        nodesWereInserted(parentNode, new int[]{parentNode.getChildCount() - 1});
        TreePath parentPath = new TreePath(parentNode.getPath());
        definitionTree.getTree().expandPath(parentPath);
    }

    protected void expandAll() {
        JTree tree = getDefinitionTree().getTree();
        Enumeration enumeration = getRootNode().depthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode configTreeNode = (ConfigTreeNode) enumeration.nextElement();
            tree.expandPath(new TreePath(configTreeNode.getPath()));
        }
    }

    /**
     * Matches on the child's toString only; the configuration object is not used here.
     */
    public boolean containsNode(FolderNode folderNode, String name, Object srcConfigurationObject) {
        int childCount = folderNode.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TreeNode childNode = folderNode.getChildAt(i);
            if (childNode.toString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void deleteNode(ConfigTreeNode node) {
        ConfigTreeNode parent = (ConfigTreeNode) node.getParent();
        // The index is read before removal because nodesWereRemoved needs the former position.
        int index = parent.getChildIndex(node);
        parent.remove(node);
        nodesWereRemoved(parent, new int[]{index}, new Object[]{node});
    }

    public FolderNode getRootNode() {
        return (FolderNode) root;
    }

    /**
     * Splits on forward or back slashes and skips empty segments; with includeLast false the last
     * segment is left out. For 'a/b/c.txt' and false, folders a and b are found or created and b
     * is returned. An empty path returns the root.
     */
    protected ConfigTreeNode addFolderNodes(String path, boolean includeLast) {
        String[] splitNames = path.split("[/\\\\]");
        ConfigTreeNode currentNode = getRootNode();
        for (int i = 0; i < splitNames.length - (includeLast ? 0 : 1); i++) {
            String splitName = splitNames[i];

            if (!splitName.isEmpty()) {
                ConfigTreeNode newNode = findOrAddFolderNode(splitName, currentNode);
                currentNode = newNode;
            }
        }
        return currentNode;
    }

    /**
     * Reuses only a FolderNode with the same name; a content node with that name does not count. A
     * new folder is added directly to the node, without a model event.
     */
    private ConfigTreeNode findOrAddFolderNode(String nodeName, ConfigTreeNode parentNode) {
        int childCount = parentNode.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ConfigTreeNode configTreeNode = (ConfigTreeNode) parentNode.getChildAt(i);
            if (configTreeNode instanceof FolderNode && configTreeNode.toString().equals(nodeName)) {
                return configTreeNode;
            }
        }
        ConfigTreeNode newNode = new FolderNode(nodeName);
        parentNode.add(newNode);
        return newNode;
    }
}
