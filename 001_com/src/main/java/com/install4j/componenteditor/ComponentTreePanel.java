/*
 * Shows the project's installation components as a tree of folders and components and keeps that
 * tree in step with the file settings. ComponentTreeModel rebuilds the nodes from the settings'
 * component list in readConfig. In synchronizeConfig it writes the list back, folders with their
 * children. getComponentConfigs reads the current nodes, so it reflects edits that are not yet
 * synchronized. New nodes come from newContent and createNode, which names the component, or a new
 * folder, by setting its bean ID.
 */
package com.install4j.componenteditor;

import com.install4j.b.d.b.d.actions.NewContentAction;
import com.install4j.config.FileSettings;
import com.install4j.config.tree.Component2;
import com.install4j.config.tree.Folder;
import com.install4j.config.tree.TreeItem;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.ConfigTreePanel;
import com.install4j.definitiontree.DefinitionPanel;
import com.install4j.definitiontree.DefinitionTreeCellRenderer;
import com.install4j.definitiontree.DefinitionTreeModel;
import com.install4j.definitiontree.DefinitionTreePanel;
import com.install4j.ui.configtree.nodes.ConfigObjectTreeNode;
import com.install4j.ui.configtree.nodes.ConfigurationTreeNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * The tree of installation components and component folders of the project.
 */
public class ComponentTreePanel extends ConfigTreePanel {

    public ComponentTreePanel(DefinitionPanel handler) {
        super(handler);
    }

    /**
     * All components of the tree, in tree order.
     */
    public List<Component2> getComponentConfigs() {
        // Walks the nodes in preorder and keeps only component nodes, so folders drop out. For the
        // tree Folder A [c1, c2], c3 the result is c1, c2, c3.
        List<Component2> components = new ArrayList<>();
        Enumeration<TreeNode> nodes = getTreeModel().getRootNode().preorderEnumeration();
        while (nodes.hasMoreElements()) {
            TreeNode node = nodes.nextElement();
            if (node instanceof ConfigObjectTreeNode) {
                components.add(((ConfigObjectTreeNode) node).getConfig());
            }
        }
        return components;
    }

    @Override
    public void newContent() {
        // Each new component is created against the frame's current project.
        newStandardNodeWithId(new Component2(getFrame().getProject2()), null);
    }

    @Override
    protected DefinitionTreeModel createTreeModel() {
        return new ComponentTreeModel(this);
    }

    @Override
    protected DefinitionTreeCellRenderer createRenderer() {
        // The method reference serves as the ShowIdsOption, so the renderer reads this panel's
        // current setting each time it renders.
        return new ComponentNodeRenderer(this, this::isShowIds);
    }

    @Override
    protected NewContentAction createNewContentAction() {
        return new NewContentAction(this) {
            {
                setLocalizedName("Add Component");
            }
        };
    }

    @Override
    protected String getIdsObjectName(boolean plural) {
        return plural ? "components" : "component";
    }

    @Override
    protected String getDataFlavorName() {
        return "installationComponents";
    }

    /**
     * Reads the component tree of the project and writes it back in tree order.
     */
    private static class ComponentTreeModel extends DefinitionTreeModel {

        ComponentTreeModel(DefinitionTreePanel tree) {
            super(tree);
        }

        private FileSettings getFileSettings() {
            return getConfig().getFileSettings();
        }

        @Override
        public void readConfig() {
            // The old nodes are removed first, so reading twice does not duplicate them.
            getRootNode().removeAllChildren();
            addNodes(getRootNode(), getFileSettings().getComponents());
            // Tells the tree's listeners that the whole structure changed; expandAll then shows
            // every folder opened.
            nodeStructureChanged(root);
            expandAll();
        }

        private void addNodes(ConfigTreeNode parent, List<TreeItem> items) {
            for (TreeItem item : items) {
                // Items that are neither folders nor components get no node, so a later
                // synchronizeConfig writes back lists without them.
                if (item instanceof Folder) {
                    ConfigurationTreeNode folderNode = new ConfigurationTreeNode((Folder) item);
                    parent.add(folderNode);
                    addNodes(folderNode, ((Folder) item).getChildren());
                } else if (item instanceof Component2) {
                    parent.add(new ConfigObjectTreeNode((Component2) item));
                }
            }
        }

        @Override
        public void synchronizeConfig() {
            // The settings receive a new top-level list, while nested folders are updated in place
            // through setChildren.
            getFileSettings().setComponents(collectItems(getRootNode()));
        }

        private List<TreeItem> collectItems(ConfigTreeNode parent) {
            List<TreeItem> items = new ArrayList<>();
            for (int i = 0; i < parent.getChildCount(); i++) {
                TreeNode child = parent.getChildAt(i);
                if (child instanceof ConfigurationTreeNode) {
                    Folder folder = ((ConfigurationTreeNode) child).getConfig();
                    // The folder object held by the node is reused and only its children are
                    // replaced, so the stored folder keeps its identity and its other fields.
                    folder.setChildren(collectItems((ConfigTreeNode) child));
                    items.add(folder);
                } else if (child instanceof ConfigObjectTreeNode) {
                    items.add(((ConfigObjectTreeNode) child).getConfig());
                }
            }
            return items;
        }

        @Override
        protected String getDefaultNodeName(Object config) {
            return config instanceof Component2 ? "New Component" : "New Folder";
        }

        @Override
        protected ConfigTreeNode createNode(String name, Object config) {
            if (config instanceof Component2) {
                Component2 component = (Component2) config;
                // The node name becomes the component's name through setBeanId, and the given
                // component object itself goes into the node.
                component.setBeanId(name);
                return new ConfigObjectTreeNode(component);
            }
            // Any config that is not a component yields a fresh folder of the model's config; the
            // passed object is not used.
            Folder folder = new Folder(getConfig());
            folder.setBeanId(name);
            return new ConfigurationTreeNode(folder);
        }
    }
}
