/*
 * Layout group set up as vertical: its group type and orientation are both VERTICAL, default cell
 * spacing is 0, and the default anchor is NORTHWEST.
 */
package com.install4j.beans.propertypanel;

import com.install4j.api.beans.Anchor;
import com.install4j.api.formcomponents.GroupType;
import com.install4j.runtime.beans.groups.GroupOrientation;
import com.install4j.runtime.beans.groups.LayoutManagerGroup;

public class VerticalGroup extends LayoutManagerGroup {
    protected int getDefaultCellSpacing() {
        return 0;
    }

    public Anchor getDefaultAnchor() {
        return Anchor.NORTHWEST;
    }

    public GroupType getGroupType() {
        return GroupType.VERTICAL;
    }

    public GroupOrientation getGroupOrientation() {
        return GroupOrientation.VERTICAL;
    }
}
