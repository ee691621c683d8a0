/*
 * Builds and searches a tree of form items. Its leaves are form component beans, and its inner
 * nodes are LayoutGroupImpl objects holding their own child lists. createChildren turns bean
 * configurations into such a tree, and findLayoutGroupById searches it depth first.
 */
package com.install4j.runtime.installer.frontend;

import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.GroupType;
import com.install4j.api.formcomponents.LayoutGroup;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.runtime.beans.groups.FormComponentGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A form component group on a form with its members, which are form components and nested
 * groups. The group provider is the configuration the group was created from.
 */
public class LayoutGroupImpl implements LayoutGroup {
    private final Object groupProvider;
    private final String internalId;
    private final GroupType groupType;
    private final List<Object> children;

    public LayoutGroupImpl(Object groupProvider, String internalId, GroupType groupType, List<Object> children) {
        this.groupProvider = groupProvider;
        this.internalId = internalId;
        this.groupType = groupType;
        this.children = children;
    }

    /**
     * Form components and groups of the configurations in their order. Configurations of other
     * beans are skipped.
     */
    public static List<Object> createChildren(List<BeanConfig> configs) {
        List<Object> children = new ArrayList<>();
        for (BeanConfig config : configs) {
            Object bean = config.getOrInstantiateBean();
            // A configuration becomes a group only when it is an action item whose bean is a form
            // component group. Its own bean configurations are converted recursively, so nested
            // groups give nested child lists.
            if (config instanceof ActionItem && bean instanceof FormComponentGroup) {
                // The configuration itself is stored as the group provider, and its id as the
                // internal id that findLayoutGroupById compares.
                children.add(new LayoutGroupImpl(config, config.getId(), ((FormComponentGroup)bean).getGroupType(),
                        createChildren(((ActionItem<?>)config).getBeanConfigs())));
            } else if (bean instanceof FormComponent) {
                children.add(bean);
            }
        }
        return children;
    }

    /**
     * Searches depth first in list order, checking a group's own id before its children. The first
     * match wins, so with duplicate ids the outer or earlier group is returned. Returns null when
     * nothing matches; form components in the list are passed over.
     */
    public static LayoutGroup findLayoutGroupById(String id, List<?> tree) {
        for (Object item : tree) {
            if (item instanceof LayoutGroupImpl group) {
                if (group.internalId.equals(id)) {
                    return group;
                }
                LayoutGroup found = findLayoutGroupById(id, group.children);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public Object getGroupProvider() {
        return groupProvider;
    }

    public String getInternalId() {
        return internalId;
    }

    @Override
    public GroupType getGroupType() {
        return groupType;
    }

    public List<Object> getChildren() {
        return children;
    }
}
