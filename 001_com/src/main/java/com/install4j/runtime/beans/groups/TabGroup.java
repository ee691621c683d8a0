/*
 * Describes one tab of a tabbed pane. It reports the SINGLE_TAB group type, the VERTICAL
 * orientation and a NORTHWEST default anchor, which is the same layout as a vertical group.
 */
package com.install4j.runtime.beans.groups;

import com.install4j.api.beans.Anchor;
import com.install4j.api.formcomponents.GroupType;

/**
 * Form component group of type SINGLE_TAB.
 */
public class TabGroup extends LayoutManagerGroup {
    @Override
    public GroupType getGroupType() {
        return GroupType.SINGLE_TAB;
    }

    @Override
    public Anchor getDefaultAnchor() {
        return Anchor.NORTHWEST;
    }

    @Override
    public GroupOrientation getGroupOrientation() {
        return GroupOrientation.VERTICAL;
    }
}
