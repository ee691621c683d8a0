/*
 * Map page at level 0 that holds the single FillEntry added in its constructor.
 */
package com.install4j.a.c.b.index;

import com.install4j.a.c.b.index.entry.FillEntry;

public class MapNode extends PageNode {

    public MapNode(int pageId, FillEntry fillEntry) {
        super(pageId);
        addEntry(fillEntry);
    }

    @Override
    public PageType getType() {
        return PageType.MAP;
    }

    @Override
    public int getLevel() {
        return 0;
    }

}
