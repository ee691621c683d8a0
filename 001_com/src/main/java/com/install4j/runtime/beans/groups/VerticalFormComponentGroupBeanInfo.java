/*
 * Registers the vertical group with its display name, description and bean class through the
 * parent constructor, then sets its icons.
 */
package com.install4j.runtime.beans.groups;

import com.install4j.Dialogs;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.common.BeanIconHolder;

/**
 * Bean info of the vertical form component group.
 */
@BeanInfo
public class VerticalFormComponentGroupBeanInfo extends LayoutManagerGroupBeanInfo {
    /**
     * Loaded once when the class is initialized and shared by every instance.
     */
    public static final BeanIconHolder ICON = Dialogs.loadBeanIconHolder("group_vertical.svg");

    @BeanInfo
    public VerticalFormComponentGroupBeanInfo() {
        super("Vertical layout group", "A group that lays out its form components on top of each other.", VerticalFormComponentGroup.class);
        setIcons(ICON);
    }
}
