/*
 * Check box tree model of installer applications with their screens and actions, used to choose
 * excluded elements. rebuild clears the nodes and the list of parents to expand, rebuilds from the
 * application configs checking IDs found in the selected list, fires a structure change, then
 * expands each recorded parent. Without showAll, only applications whose ID maps to
 * BeanMode.CUSTOM appear. getSelectedIds reads the checked IDs with a depth-first walk over the
 * whole tree. setTree must come before rebuild, since expansion uses getTree.
 */
package com.install4j.mediafile.settings;

import com.welneria.internal.gui.tree.CheckTreeModel;
import com.welneria.internal.util.ModificationListener;
import com.install4j.config.beans.ActionConfig;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.BeanScreenConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ComponentTreeModel extends CheckTreeModel {

    /**
     * Parents of nodes that are checked while the parent is not; filled while nodes are added,
     * cleared on each rebuild. A parent may appear more than once, and expanding it again has no
     * further effect.
     */
    private List<ComponentTreeNode> expandableNodes;
    /**
     * Fixed at construction; decides whether non-custom applications are listed.
     */
    private boolean showAll;

    public ComponentTreeModel(ModificationListener modificationListener, boolean showAll) {
        super(new DefaultMutableTreeNode(), modificationListener);
        this.showAll = showAll;
        this.expandableNodes = new ArrayList<>();
    }

    public void rebuild(List<ApplicationConfig> applicationConfigs, List<String> selectedIds) {
        expandableNodes.clear();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.root;
        root.removeAllChildren();
        addNodes(root, applicationConfigs, selectedIds);
        nodeStructureChanged(root);
        expandNodes();
    }

    private void expandNodes() {
        for (ComponentTreeNode componentTreeNode : expandableNodes) {
            getTree().expandPath(new TreePath(componentTreeNode.getPath()));
        }
    }

    private void addNodes(DefaultMutableTreeNode parent, List<ApplicationConfig> applicationConfigs, List<String> selectedIds) {
        for (ApplicationConfig applicationConfig : applicationConfigs) {
            // Example: with showAll false, an application whose ID maps to any mode other than
            // CUSTOM is skipped together with its screens and actions.
            if (!showAll && BeanMode.fromId(applicationConfig.getId()) != BeanMode.CUSTOM) {
                continue;
            }
            ComponentTreeNode appNode = new ComponentTreeNode(this, applicationConfig, selectedIds.contains(applicationConfig.getId()));
            // No updateExpansion call here: the application's parent is the plain root, which
            // would fail updateExpansion's cast.
            parent.add(appNode);

            BeanScreenConfig screenConfig = applicationConfig.getStartupScreen();
            // The startup screen gets a node only when it has actions.
            if (!screenConfig.getActions().isEmpty()) {
                addScreenNode(screenConfig, appNode, selectedIds);
            }
            addChildren(appNode, selectedIds, applicationConfig.getScreens());
        }
    }

    private void addChildren(ComponentTreeNode parent, List<String> selectedIds, List<BeanConfig> beanConfigs) {
        for (BeanConfig configItem : beanConfigs) {
            // Cases are tried in order; an ActionItem recurses into its own bean configs, and any
            // type not listed throws IllegalStateException naming the item.
            switch (configItem) {
                case BeanScreenConfig beanScreenConfig -> addScreenNode(beanScreenConfig, parent, selectedIds);
                case ActionItem actionItem -> addChildren(addBeanNode(actionItem, parent, selectedIds), selectedIds, actionItem.getBeanConfigs());
                case ActionConfig actionConfig -> addActionNode(actionConfig, parent, selectedIds);
                default -> throw new IllegalStateException(configItem.toString());
            }
        }
    }

    /**
     * Returns the new node so the caller can add the group's children beneath it.
     */
    private ComponentTreeNode addBeanNode(ActionItem actionItem, ComponentTreeNode parent, List<String> selectedIds) {
        ComponentTreeNode actionNode = new ComponentTreeNode(this, actionItem, selectedIds.contains(actionItem.getId()));
        parent.add(actionNode);
        updateExpansion(actionNode);
        return actionNode;
    }

    private void addScreenNode(BeanScreenConfig beanScreenConfig, ComponentTreeNode parent, List<String> selectedIds) {
        ComponentTreeNode screenNode = new ComponentTreeNode(this, beanScreenConfig, selectedIds.contains(beanScreenConfig.getId()));
        parent.add(screenNode);
        // Screen actions go through addNestedChildren, which turns unknown types into plain nodes
        // instead of throwing.
        addNestedChildren(screenNode, selectedIds, beanScreenConfig.getActions());
        updateExpansion(screenNode);
    }

    private void addActionNode(ActionConfig configItem, ComponentTreeNode parent, List<String> selectedIds) {
        ComponentTreeNode actionNode = new ComponentTreeNode(this, configItem, selectedIds.contains(configItem.getId()));
        parent.add(actionNode);
        updateExpansion(actionNode);
    }

    /**
     * Unlike addChildren there is no screen case: ActionItems recurse and every other item becomes
     * a leaf node.
     */
    private void addNestedChildren(ComponentTreeNode parent, List<String> selectedIds, List<BeanConfig> beanConfigs) {
        for (BeanConfig configItem : beanConfigs) {
            if (configItem instanceof ActionItem) {
                ComponentTreeNode actionNode = addBeanNode((ActionItem) configItem, parent, selectedIds);
                addNestedChildren(actionNode, selectedIds, ((ActionItem) configItem).getBeanConfigs());
            } else {
                ComponentTreeNode actionNode = new ComponentTreeNode(this, configItem, selectedIds.contains(configItem.getId()));
                parent.add(actionNode);
                updateExpansion(actionNode);
            }
        }
    }

    /**
     * Example: a checked action under an unchecked screen records the screen, so after rebuild the
     * screen is expanded and the checked action visible; under a checked screen nothing is
     * recorded. The parent must be a ComponentTreeNode.
     */
    private void updateExpansion(ComponentTreeNode componentTreeNode) {
        ComponentTreeNode parent = (ComponentTreeNode) componentTreeNode.getParent();
        if (componentTreeNode.isSelected() && !parent.isSelected()) {
            expandableNodes.add(parent);
        }
    }

    public List<String> getSelectedIds() {
        ArrayList<String> result = new ArrayList<>();
        collectSelectedIds(result);
        return result;
    }

    /**
     * depthFirstEnumeration is postorder, so child IDs come before their parent's ID; the root is
     * skipped by the instanceof test.
     */
    private void collectSelectedIds(ArrayList<String> result) {
        Enumeration enumeration = ((DefaultMutableTreeNode) root).depthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
            Object node = enumeration.nextElement();
            if (node instanceof ComponentTreeNode) {
                ComponentTreeNode componentTreeNode = (ComponentTreeNode) node;
                BeanConfig config = componentTreeNode.getItem();
                if (componentTreeNode.isSelected()) {
                    result.add(config.getId());
                }
            }
        }
    }

    /**
     * An empty rebuild removes all nodes and clears the expansion list.
     */
    public void reset() {
        rebuild(Collections.emptyList(), Collections.emptyList());
    }
}
