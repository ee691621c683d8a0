package com.install4j.runtime.beans.groups;

import com.install4j.api.formcomponents.GroupType;

/**
 * A tabbed pane whose tabs are single tab groups.
 */
public class TabbedPaneGroup extends FormComponentGroup {
    @Override
    public GroupType getGroupType() {
        return GroupType.TABBED_PANE;
    }
}
