/*
 * Describes a group that stacks form components. It reports the VERTICAL group type and
 * orientation, and its default anchor is NORTHWEST, matching the default of the anchor property.
 */
package com.install4j.runtime.beans.groups;

import com.install4j.api.beans.Anchor;
import com.install4j.api.formcomponents.GroupType;

/**
 * Form component group of type VERTICAL.
 */
public class VerticalFormComponentGroup extends LayoutManagerGroup {
    @Override
    public GroupType getGroupType() {
        return GroupType.VERTICAL;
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
