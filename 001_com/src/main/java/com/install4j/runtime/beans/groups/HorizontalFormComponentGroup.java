/*
 * Describes a group that places form components in a row. It reports the HORIZONTAL group type and
 * orientation, with WEST as its default anchor rather than NORTHWEST.
 */
package com.install4j.runtime.beans.groups;

import com.install4j.api.beans.Anchor;
import com.install4j.api.formcomponents.GroupType;

/**
 * Form component group of type HORIZONTAL.
 */
public class HorizontalFormComponentGroup extends LayoutManagerGroup {
    @Override
    public GroupType getGroupType() {
        return GroupType.HORIZONTAL;
    }

    @Override
    public Anchor getDefaultAnchor() {
        return Anchor.WEST;
    }

    @Override
    public GroupOrientation getGroupOrientation() {
        return GroupOrientation.HORIZONTAL;
    }
}
