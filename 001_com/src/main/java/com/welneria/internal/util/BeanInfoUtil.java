package com.welneria.internal.util;

import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.PropertyDescriptor;

/**
 * Looks up property descriptors of a bean info and the named values of descriptors.
 */
public class BeanInfoUtil {
    public static PropertyDescriptor getPropertyDescriptor(String propertyName, BeanInfo beanInfo) {
        for (PropertyDescriptor pd : beanInfo.getPropertyDescriptors()) {
            if (pd.getName().equals(propertyName)) {
                return pd;
            }
        }
        return null;
    }

    public static <T> T getDescriptorValue(FeatureDescriptor descriptor, String name, T defaultValue, Class<T> type) {
        return ObjectCopier.getAttribute(descriptor, name, defaultValue, type);
    }

    public static String getStringValue(FeatureDescriptor descriptor, String name, String defaultValue) {
        return ObjectCopier.getStringAttribute(descriptor, name, defaultValue);
    }
}
