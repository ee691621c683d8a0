package com.install4j.config.beans;

import com.install4j.runtime.beans.groups.Group;
import com.melmedor.config.TransformableConfig;

/**
 * The config of a group bean, stored as a "group" element.
 */
public class GroupConfig extends ActionItem<Group> {
    public static final String GROUP_TAG = "group";

    public GroupConfig(TransformableConfig parent) {
        super(parent, GROUP_TAG);
    }

    public GroupConfig(TransformableConfig parent, Group group) {
        super(parent, group, GROUP_TAG);
    }

    @Override
    protected Group toBean(Object o) {
        return (Group) o;
    }
}
