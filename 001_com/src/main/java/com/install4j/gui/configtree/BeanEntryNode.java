/*
 * Tree node for a BeanEntry: it shows the entry's config through the superclass and hands the
 * entry back through getItem.
 */
package com.install4j.gui.configtree;

import com.install4j.gui.tree.ConfigObjectNode;

public class BeanEntryNode extends ConfigObjectNode implements NodeSource {

    private BeanEntry entry;

    public BeanEntryNode(BeanEntry entry) {
        super(entry.getConfig());
        this.entry = entry;
    }

    @Override
    public TreeItem getItem() {
        return entry;
    }
}
