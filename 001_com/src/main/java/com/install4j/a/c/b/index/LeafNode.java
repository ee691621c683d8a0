/*
 * Leaf page of the B-tree; its level is always reported as 1.
 */
package com.install4j.a.c.b.index;

public class LeafNode extends PageNode {

    public LeafNode(int pageId) {
        super(pageId);
    }

    @Override
    public PageType getType() {
        return PageType.LEAF;
    }

    @Override
    public int getLevel() {
        return 1;
    }
}
