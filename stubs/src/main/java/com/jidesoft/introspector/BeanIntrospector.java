// Stands in for com.jidesoft.introspector.BeanIntrospector of the commercial JIDE Grids (not served): turns
// the visible properties of a bean (from its BeanInfo) into BeanProperty rows bound to an instance.
package com.jidesoft.introspector;

import com.jidesoft.grid.Property;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

public class BeanIntrospector {
    private final Class<?> beanClass;
    private final BeanInfo beanInfo;

    public BeanIntrospector(Class<?> beanClass) throws IntrospectionException {
        this(beanClass, Introspector.getBeanInfo(beanClass));
    }

    public BeanIntrospector(Class<?> beanClass, BeanInfo beanInfo) {
        this.beanClass = beanClass;
        this.beanInfo = beanInfo;
    }

    public Class<?> getBeanClass() { return beanClass; }
    public BeanInfo getBeanInfo() { return beanInfo; }

    protected BeanProperty createBeanProperty(PropertyDescriptor propertyDescriptor) {
        return new BeanProperty(propertyDescriptor);
    }

    protected BeanProperty createBeanProperty(String key, Class<?> valueType) {
        return new BeanProperty(key, valueType);
    }

    /** One property per readable, not hidden property descriptor, bound to the instance. */
    public List<Property> createPropertyList(Object instance) {
        List<Property> result = new ArrayList<>();
        for (PropertyDescriptor descriptor : beanInfo.getPropertyDescriptors()) {
            if (descriptor.isHidden() || descriptor.getReadMethod() == null || "class".equals(descriptor.getName())) {
                continue;
            }
            BeanProperty property = createBeanProperty(descriptor);
            property.setInstance(instance);
            property.setCategory(descriptor.isExpert() ? "Expert" : descriptor.isPreferred() ? "Preferred" : null);
            result.add(property);
        }
        return result;
    }
}
