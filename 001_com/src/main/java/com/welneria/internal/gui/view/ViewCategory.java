package com.welneria.internal.gui.view;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the view navigation: one view, at level 1 for top-level views, 2 for their children
 * and so on. Previous and next follow the order of the navigation tree.
 */
public class ViewCategory extends DefaultMutableTreeNode {

    public ViewCategory(View2 view) {
        super(view);
    }

    public View2 getView() {
        return (View2)getUserObject();
    }

    public ViewCategory getPrevious() {
        return getPreviousNode() instanceof ViewCategory category ? category : null;
    }

    public ViewCategory getNext() {
        return getNextNode() instanceof ViewCategory category ? category : null;
    }

    @Override
    public String toString() {
        return getView().getTitle();
    }
}
