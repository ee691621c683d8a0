/*
 * Extends the grid library's bean introspector so that each property it creates is a
 * StyleBeanProperty. Each such property holds a reference back to this introspector, through which
 * the BeanConfig given here can be reached.
 */
package com.install4j.beans.propertypanel;

import com.install4j.config.beans.BeanConfig;
import com.jidesoft.introspector.BeanIntrospector;
import com.jidesoft.introspector.BeanProperty;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class ConfigBeanIntrospector extends BeanIntrospector {
    /**
     * Can be replaced through setConfig after construction, while properties created earlier still
     * point at this introspector.
     */
    private BeanConfig config;

    public ConfigBeanIntrospector(BeanConfig config, Class beanClass, BeanInfo beanInfo) {
        super(beanClass, beanInfo);
        this.config = config;
    }

    public BeanConfig getConfig() {
        return config;
    }

    public void setConfig(BeanConfig config) {
        this.config = config;
    }

    /**
     * Both factory overrides pass this introspector, not the config itself, to the new
     * StyleBeanProperty.
     */
    protected BeanProperty createBeanProperty(PropertyDescriptor propertyDescriptor) {
        return new StyleBeanProperty(propertyDescriptor, this);
    }

    protected BeanProperty createBeanProperty(String key, Class<?> valueType) {
        return new StyleBeanProperty(key, this, valueType);
    }
}
