/*
 * Registers the single tab group with its display name, description and bean class through the
 * parent constructor, then sets its icons.
 */
package com.install4j.runtime.beans.groups;

import com.install4j.Dialogs;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.common.BeanIconHolder;

/**
 * Bean info of a single tab of a tabbed pane group.
 */
@BeanInfo
public class TabGroupBeanInfo extends LayoutManagerGroupBeanInfo {
    /**
     * Loaded once and shared by every instance.
     */
    public static final BeanIconHolder ICON = Dialogs.loadBeanIconHolder("group_tab.svg");

    @BeanInfo
    public TabGroupBeanInfo() {
        super("Single tab", "A tab of a tabbed pane group that lays out its form components on top of each other.", TabGroup.class);
        setIcons(ICON);
    }
}
