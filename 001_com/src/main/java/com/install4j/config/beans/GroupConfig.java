package com.install4j.config.beans;

import com.install4j.runtime.beans.groups.Group;
import com.melmedor.config.TransformableConfig;

/**
 * The config of a group bean, stored as a "group" element.
 */
public class GroupConfig extends ActionItem<Group> {
    public static final String GROUP_TAG = "group";

    public GroupConfig(TransformableConfig parent) {
        super(parent, nextId(parent));
    }

    public GroupConfig(TransformableConfig parent, Group group) {
        super(parent, group, nextId(parent));
    }

    private static String nextId(TransformableConfig parent) {
        return parent == null ? ID_PLACEHOLDER : String.valueOf(parent.nextSequence());
    }

    @Override
    protected Group toBean(Object o) {
        return (Group) o;
    }
}
