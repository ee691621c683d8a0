/*
 * JIDE BeanProperty for one property of a style bean. It reports its default by reading the same
 * property name from the BeanConfig held by its ConfigBeanIntrospector. It counts as non-default
 * whenever that config has a text override for its name. It takes its parent's level when nested
 * under an ExpandableNode, and it can be copied with clone.
 */
package com.install4j.beans.propertypanel;

import com.welneria.internal.gui.tree.ExpandableNode;
import com.install4j.config.beans.BeanConfig;
import com.jidesoft.introspector.BeanProperty;

import java.beans.PropertyDescriptor;

public class StyleBeanProperty extends BeanProperty implements DefaultableValue, Cloneable {

    private final ConfigBeanIntrospector config;

    public StyleBeanProperty(PropertyDescriptor propertyDescriptor, ConfigBeanIntrospector config) {
        super(propertyDescriptor);
        this.config = config;
    }

    public StyleBeanProperty(String name, ConfigBeanIntrospector config, Class<?> type) {
        super(name, type);
        this.config = config;
    }

    @Override
    public Object getDefaultValue() {
        Object instance = getInstance();
        // Temporarily points the property at the config's object for this name, reads the value,
        // then restores the previous instance in finally, so the binding is unchanged even if
        // getValue throws.
        setInstance(config.getConfig().getByPath(getName()));
        try {
            return getValue();
        } finally {
            setInstance(instance);
        }
    }

    public PropertyDescriptor getPropertyDescriptor() {
        return _propertyDescriptor;
    }

    public BeanConfig getStyle() {
        return config.getConfig();
    }

    public void setStyle(BeanConfig styleOrDefaultInstance) {
        config.setConfig(styleOrDefaultInstance);
    }

    @Override
    public int getLevel() {
        if (getParent() instanceof ExpandableNode) {
            // Uses the parent's level unchanged instead of the inherited level computation.
            return getParent().getLevel();
        }
        return super.getLevel();
    }

    @Override
    public boolean hasDefaultValue() {
        // A value equal to the default still counts as changed when the config's text overrides
        // contain this property's name.
        return DefaultableValue.super.hasDefaultValue() && !config.getConfig().getTextOverrides().containsKey(getName());
    }

    public StyleBeanProperty copy() {
        try {
            // Shallow Object.clone: the copy shares the same introspector, so setStyle on either
            // copy changes the config both of them see.
            return (StyleBeanProperty) super.clone();
        } catch (CloneNotSupportedException e) {
            // this shouldn't happen, since we are Cloneable
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, which calls super.clone, so the two methods do not recurse into each
        // other.
        return copy();
    }

}
