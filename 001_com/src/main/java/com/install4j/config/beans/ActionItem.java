package com.install4j.config.beans;

import com.install4j.runtime.beans.groups.Group;
import com.install4j.runtime.beans.groups.GroupBeanInfo;
import com.melmedor.config.TransformableConfig;

import java.beans.BeanInfo;
import java.util.List;

/**
 * A group in a list of screens, actions, form components or styles. Its child configs are the
 * group members; the kind of the members comes from the group's bean info.
 */
public abstract class ActionItem<T extends Group> extends BeanConfig<T> implements BeanConfigContainer {

    protected ActionItem(TransformableConfig parent, T group, String tagName) {
        super(parent, group, tagName);
    }

    protected ActionItem(TransformableConfig parent, String tagName) {
        super(parent, tagName);
    }

    @Override
    public List<BeanConfig> getBeanConfigs() {
        return getChildBeans().getBeanConfigs();
    }

    public void setBeanConfigs(List<BeanConfig> beanConfigs) {
        getChildBeans().setBeanConfigs(beanConfigs);
    }

    /**
     * The kind of the members, as stored by the group bean info; GROUP while no bean info can be
     * read.
     */
    @Override
    public ConfigType getConfigType() {
        BeanInfo beanInfo = getBeanInfo();
        Object contentType = beanInfo == null ? null : beanInfo.getBeanDescriptor().getValue(GroupBeanInfo.ATTRIBUTE_CONTENT_BEAN_TYPE);
        return contentType instanceof ConfigType ? (ConfigType) contentType : getDescriptor();
    }

    @Override
    public ConfigType getDescriptor() {
        return ConfigType.GROUP;
    }

    @Override
    public ConfigType getDefaultDescriptor() {
        return ConfigType.GROUP;
    }
}
