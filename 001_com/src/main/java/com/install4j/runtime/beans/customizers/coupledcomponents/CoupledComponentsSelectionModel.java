/*
 * Builds a check tree from a form component tree and turns it back into a list of ids. read
 * replaces the root with nodes for the given items and marks those whose ids are in the selected
 * list; getSelectedIds walks the current tree and collects the ids of selected nodes. Both the
 * exclusion rule and the form environment used to look up ids come from the customizer.
 */
package com.install4j.runtime.beans.customizers.coupledcomponents;

import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.formcomponents.LayoutGroup;
import com.install4j.runtime.installer.frontend.LayoutGroupImpl;
import com.welneria.internal.gui.tree.CheckTreeModel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * The check tree of the form components and layout groups that can be coupled with the component
 * of a coupled components customizer. Groups keep their children; the edited component itself is
 * left out.
 */
public class CoupledComponentsSelectionModel extends CheckTreeModel {
    private final CoupledComponentsCustomizer<?> customizer;

    public CoupledComponentsSelectionModel(CoupledComponentsCustomizer<?> customizer) {
        super(new DefaultMutableTreeNode(), customizer);
        this.customizer = customizer;
    }

    public CoupledComponentsCustomizer<?> getCustomizer() {
        return customizer;
    }

    public FormEnvironment getFormEnvironment() {
        // Resolved through the customizer's form component on each call, not cached.
        return customizer.getFormComponent().getFormEnvironment();
    }

    public void read(List<?> formComponentTree, List<String> selectedIds) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        // The new tree is filled completely before setRoot installs it.
        addNodes(root, formComponentTree, selectedIds);
        setRoot(root);
    }

    /**
     * Items that are neither form components nor layout groups are skipped.
     */
    private void addNodes(DefaultMutableTreeNode parent, List<?> items, List<String> selectedIds) {
        for (Object item : items) {
            if (item instanceof FormComponent formComponent) {
                if (!customizer.isComponentExcluded(formComponent)) {
                    String id = getFormEnvironment().getId(formComponent);
                    parent.add(new CoupledComponentSelectionNode(this, formComponent, selectedIds.contains(id)));
                }
            } else if (item instanceof LayoutGroup layoutGroup) {
                // Only a LayoutGroupImpl has an internal id to match, so any other group starts
                // unselected and gets no children.
                boolean selected = layoutGroup instanceof LayoutGroupImpl && selectedIds.contains(((LayoutGroupImpl)layoutGroup).getInternalId());
                CoupledGroupSelectionNode groupNode = new CoupledGroupSelectionNode(this, layoutGroup, selected);
                if (layoutGroup instanceof LayoutGroupImpl) {
                    // Children go under the group node before the group is attached, and a group
                    // is kept even when none of its children are left.
                    addNodes(groupNode, ((LayoutGroupImpl)layoutGroup).getChildren(), selectedIds);
                }
                parent.add(groupNode);
            }
        }
    }

    /**
     * The ids of all selected nodes, depth first.
     */
    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        collectSelectedIds((TreeNode)getRoot(), ids);
        return ids;
    }

    private void collectSelectedIds(TreeNode node, List<String> ids) {
        // The root is a plain tree node and adds no id. A selected parent is added before its
        // children, so a selected group with a selected member yields the group's id and then the
        // member's.
        if (node instanceof AbstractCoupledComponentsSelectionNode selectionNode && selectionNode.isSelected()) {
            ids.add(selectionNode.getId());
        }
        Enumeration<? extends TreeNode> children = node.children();
        while (children.hasMoreElements()) {
            collectSelectedIds(children.nextElement(), ids);
        }
    }
}
