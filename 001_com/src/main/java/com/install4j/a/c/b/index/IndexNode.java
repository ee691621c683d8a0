/*
 * Index page whose level is supplied by the caller, unlike leaf pages, which are fixed at level 1.
 */
package com.install4j.a.c.b.index;

public class IndexNode extends PageNode {

    private int level;

    public IndexNode(int pageId, int level) {
        super(pageId);
        this.level = level;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public PageType getType() {
        return PageType.INDEX;
    }
}
