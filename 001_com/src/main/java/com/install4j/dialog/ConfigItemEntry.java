/*
 * Pairs a configuration item with the merged project it came from, if any, for use in combo boxes.
 * The key and the display text both mark merged items: the key gets the merged project's id as a
 * prefix, and the text gets a grey "merged from" note.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.StyledLabelUtil;
import com.install4j.config.ConfigItem;
import com.install4j.config.advanced.MergedProject;

public class ConfigItemEntry {
    private final ConfigItem item;
    private final MergedProject parentItem;

    public ConfigItemEntry(ConfigItem item, MergedProject parentItem) {
        this.item = item;
        this.parentItem = parentItem;
    }

    public ConfigItem getItem() {
        return item;
    }

    public String getItemKey() {
        // Example: an item with id x gives "x" on its own and "p:x" when merged from a project
        // with id p.
        if (parentItem == null) return item.getId();
        return parentItem.getId() + ":" + item.getId();
    }

    @Override
    public String toString() {
        String text = item.getConfiguredName(true);
        // Falls back to the item's toString when it has no configured name.
        if (text.isEmpty()) {
            text = item.toString();
        }
        // The name is escaped so its characters are not read as style markup, while the appended
        // suffix uses markup to render in grey.
        return StyledLabelUtil.escape(text) +
                (parentItem != null ? (" {[merged from " + parentItem.getConfiguredName(false) + "]:f:(128,128,128)}") : "");
    }
}
