/*
 * Marks an icon position as a top-level entry that always reports the icon location as in use and
 * on by default. It appends the trimmed icon description in the same bracketed styled-label suffix
 * form that SymlinkEntry uses.
 */
package com.install4j.config.entries;

import com.melmedor.config.TransformableConfig;

public class IconLocationEntry extends PlatformIconConfig {
    public static final String ICON_LOCATION = "iconLocation";

    public IconLocationEntry(TransformableConfig parentNode) {
        super(parentNode, ICON_LOCATION);
    }

    @Override
    public boolean isUseIconLocation() {
        return true;
    }

    @Override
    public boolean getDefaultUseIconLocation() {
        return true;
    }

    @Override
    public String toString() {
        return super.toString() + " {[" + getIconVerbose().trim() + "]:f:(128,128,128)}";
    }
}
