/*
 * Registers the horizontal group with its display name, description and bean class through the
 * parent constructor, then sets its icons.
 */
package com.install4j.runtime.beans.groups;

import com.install4j.Dialogs;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.common.BeanIconHolder;

/**
 * Bean info of the horizontal form component group.
 */
@BeanInfo
public class HorizontalFormComponentGroupBeanInfo extends LayoutManagerGroupBeanInfo {
    /**
     * Loaded once when the class is initialized and shared by every instance.
     */
    public static final BeanIconHolder ICON = Dialogs.loadBeanIconHolder("group_horizontal.svg");

    @BeanInfo
    public HorizontalFormComponentGroupBeanInfo() {
        super("Horizontal layout group", "A group that lays out its form components side by side.", HorizontalFormComponentGroup.class);
        setIcons(ICON);
    }
}
