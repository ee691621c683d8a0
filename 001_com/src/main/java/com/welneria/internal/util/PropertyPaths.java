package com.welneria.internal.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 * Follows a path of property names from a bean; a missing property or a null on the way gives
 * null.
 */
public class PropertyPaths {
    public static Object resolve(Object bean, String[] path) {
        Object current = bean;
        for (String name : path) {
            if (current == null) {
                return null;
            }
            try {
                PropertyDescriptor pd = BeanInfoUtil.getPropertyDescriptor(name, Introspector.getBeanInfo(current.getClass()));
                if (pd == null) {
                    return null;
                }
                current = ObjectCopier.readProperty(current, pd);
            } catch (IntrospectionException e) {
                return null;
            }
        }
        return current;
    }
}
