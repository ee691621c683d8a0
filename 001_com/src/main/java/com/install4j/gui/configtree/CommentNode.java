/*
 * Tree node that shows a CommentItem's display text with a comment icon and returns the item
 * through getItem.
 */
package com.install4j.gui.configtree;

import com.install4j.Dialogs;
import com.install4j.gui.tree.TextTreeNode;

import javax.swing.Icon;

public class CommentNode extends TextTreeNode implements NodeSource {

    /**
     * Loaded once for the class and shared by every comment node.
     */
    private static final Icon icon = Dialogs.loadIcon("comment.svg");

    private CommentItem comment;

    public CommentNode(CommentItem comment) {
        super(comment.getDisplayText());
        this.comment = comment;
    }

    @Override
    public TreeItem getItem() {
        return comment;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }
}
