package com.install4j.config.beans;

import com.install4j.runtime.beans.groups.Group;
import com.install4j.runtime.beans.groups.GroupBeanInfo;
import com.melmedor.config.TransformableConfig;

import java.beans.BeanInfo;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

/**
 * A group in a list of screens, actions, form components or styles. The members are stored below
 * a "beans" element, each under the tag of its config; the kind of the members comes from the
 * group's bean info. Members are built by tag through their constructor that takes the root.
 */
public abstract class ActionItem<T extends Group> extends StyleContainerConfig<T> implements BeanConfigContainer {
    private static final String BEANS_TAG = "beans";
    private static final Map<String, Class<?>> MEMBER_CLASSES = Map.of(
            ActionConfig.ACTION_TAG, ActionConfig.class,
            BeanScreenConfig.SCREEN_TAG, BeanScreenConfig.class,
            FormComponentConfig.FORM_COMPONENT_TAG, FormComponentConfig.class,
            GroupConfig.GROUP_TAG, GroupConfig.class,
            LinkConfig.LINK_ELEMENT, LinkConfig.class,
            StyleConfig.STYLE_TAG, StyleConfig.class);

    private List<BeanConfig> members = new ArrayList<>();

    protected ActionItem(TransformableConfig parent, T group, String tagName) {
        super(parent, group, tagName);
    }

    protected ActionItem(TransformableConfig parent, String tagName) {
        super(parent, tagName);
    }

    /**
     * The live list of members.
     */
    @Override
    public List<BeanConfig> getBeanConfigs() {
        return members;
    }

    public void setBeanConfigs(List<BeanConfig> beanConfigs) {
        members = beanConfigs;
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

    @Override
    protected void writeElement(Element element) {
        super.writeElement(element);
        Element beansElement = new Element(BEANS_TAG);
        for (BeanConfig member : members) {
            member.writeTo(beansElement);
        }
        element.addContent(beansElement);
    }

    /**
     * Members of unknown kinds are skipped. Each member is built through its constructor that
     * takes the root.
     */
    @Override
    protected void readElement(Element element) {
        super.readElement(element);
        members = new ArrayList<>();
        Element beansElement = element.getChild(BEANS_TAG);
        if (beansElement != null) {
            for (Element child : beansElement.getChildren()) {
                BeanConfig member = createMember(child.getName(), getRoot());
                if (member != null) {
                    member.readElement(child);
                    members.add(member);
                }
            }
        }
    }

    /**
     * An empty config for the element tag, or null for an unknown tag.
     */
    static BeanConfig createMember(String tag, TransformableConfig root) {
        Class<?> memberClass = MEMBER_CLASSES.get(tag);
        if (memberClass == null) {
            return null;
        }
        try {
            for (Constructor<?> constructor : memberClass.getConstructors()) {
                if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isInstance(root)) {
                    return (BeanConfig) constructor.newInstance(root);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        throw new IllegalStateException("No root constructor in " + memberClass.getName());
    }

    @Override
    public BeanConfig findMatch(BeanMatcher beanMatcher) {
        BeanConfig match = super.findMatch(beanMatcher);
        if (match == null && beanMatcher.accepts(this)) {
            for (BeanConfig member : members) {
                match = member.findMatch(beanMatcher);
                if (match != null) {
                    break;
                }
            }
        }
        return match;
    }

    @Override
    public boolean makeAllPathsRelative(File oldRoot, File newRoot) {
        boolean changed = super.makeAllPathsRelative(oldRoot, newRoot);
        for (BeanConfig member : members) {
            changed |= member.makeAllPathsRelative(oldRoot, newRoot);
        }
        return changed;
    }

    @Override
    public boolean releaseBeanInstance(boolean child) {
        boolean released = super.releaseBeanInstance(child);
        for (BeanConfig member : members) {
            released |= member.releaseBeanInstance(child);
        }
        return released;
    }

    @Override
    public void setRoot(TransformableConfig newRoot, boolean onlyChildren) {
        super.setRoot(newRoot, onlyChildren);
        for (BeanConfig member : members) {
            member.setRoot(newRoot, onlyChildren);
        }
    }
}
