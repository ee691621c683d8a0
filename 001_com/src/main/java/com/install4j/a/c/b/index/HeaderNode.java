/*
 * Header page of the B-tree, always page 0 at level 0. hasEntries reports true regardless of its
 * entries. getFirstEntry throws, so no PointerEntry can be built for it.
 */
package com.install4j.a.c.b.index;

import com.install4j.a.c.b.index.entry.Entry;

public class HeaderNode extends PageNode {

    public HeaderNode() {
        super(0);
    }

    @Override
    public PageType getType() {
        return PageType.HEADER;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public Entry getFirstEntry() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasEntries() {
        return true;
    }
}
