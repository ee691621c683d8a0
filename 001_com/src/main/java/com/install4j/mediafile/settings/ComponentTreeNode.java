/*
 * Check box tree node around a BeanConfig, with its label and icon taken from ScreenTreeRenderers
 * and the same icon whether open, closed or leaf. A disabled item shows as a leaf and cannot be
 * toggled, and the item with ID "installer" can never be toggled.
 */
package com.install4j.mediafile.settings;

import com.welneria.internal.gui.tree.AbstractCheckNode;
import com.install4j.config.beans.BeanConfig;
import com.install4j.editor.application.ScreenTreeRenderers;

import javax.swing.Icon;

public class ComponentTreeNode extends AbstractCheckNode {

    private BeanConfig item;

    public ComponentTreeNode(ComponentTreeModel model, BeanConfig item, boolean value) {
        super(model, value);
        this.item = item;
    }

    public BeanConfig getItem() {
        return item;
    }

    @Override
    protected String getNodeText() {
        return item.toString();
    }

    @Override
    public Object getDisplayValue() {
        return ScreenTreeRenderers.getStyledLabelFor(item, false);
    }

    @Override
    public Icon getLeafIcon() {
        return ScreenTreeRenderers.getIconFor(item);
    }

    @Override
    public Icon getOpenIcon() {
        return getLeafIcon();
    }

    @Override
    public Icon getClosedIcon() {
        return getLeafIcon();
    }

    @Override
    public boolean isLeaf() {
        // A disabled item shows as a leaf even when it has children, so its subtree cannot be
        // expanded.
        return !item.isEnabled() || super.isLeaf();
    }

    @Override
    public boolean isChangeable() {
        // Example: an enabled item with ID "installer" returns false, so its box stays fixed.
        return item.isEnabled() && !item.getId().equals("installer");
    }

    @Override
    public boolean isEnabled() {
        return item.isEnabled();
    }
}
