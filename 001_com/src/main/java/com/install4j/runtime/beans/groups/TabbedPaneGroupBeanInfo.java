/*
 * Registers the tabbed pane group with its display name, description and bean class, then sets its
 * icons. It extends FormComponentGroupBeanInfo because TabbedPaneGroup is not a layout manager
 * group.
 */
package com.install4j.runtime.beans.groups;

import com.install4j.Dialogs;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.common.BeanIconHolder;

/**
 * Bean info of the tabbed pane group.
 */
@BeanInfo
public class TabbedPaneGroupBeanInfo extends FormComponentGroupBeanInfo {
    public static final BeanIconHolder ICON = Dialogs.loadBeanIconHolder("group_tabbed_pane.svg");

    @BeanInfo
    public TabbedPaneGroupBeanInfo() {
        super("Tabbed pane", "A group that shows its single tab groups as the tabs of a tabbed pane.", TabbedPaneGroup.class);
        setIcons(ICON);
    }
}
