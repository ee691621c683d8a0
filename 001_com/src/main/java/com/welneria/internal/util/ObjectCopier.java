package com.welneria.internal.util;

import java.beans.FeatureDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

/**
 * Copies the state of one object into another, and reads the named values that bean infos
 * attach to their descriptors (a value of the wrong type counts as missing).
 */
public class ObjectCopier {

    /**
     * Copies every instance field of source's classes that target also has (target is of the
     * same class or of a subclass of the declaring class); other fields of target are kept.
     */
    public static void copy(Object source, Object target) {
        for (Class<?> c = source.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (!c.isInstance(target)) {
                continue;
            }
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, field.get(source));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    throw new IllegalStateException("Cannot copy " + field, e);
                }
            }
        }
    }

    /**
     * Copies each bean property that source can read and target can write.
     */
    public static void copyProperties(Object source, Object target) {
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(source.getClass()).getPropertyDescriptors()) {
                if (pd.getReadMethod() != null && pd.getWriteMethod() != null && pd.getWriteMethod().getDeclaringClass().isInstance(target)) {
                    pd.getWriteMethod().invoke(target, pd.getReadMethod().invoke(source));
                }
            }
        } catch (IntrospectionException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The value of the property through its read method, or null when it has none.
     */
    public static Object readProperty(Object bean, PropertyDescriptor pd) {
        if (pd.getReadMethod() == null) {
            return null;
        }
        try {
            return pd.getReadMethod().invoke(bean);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T getAttribute(FeatureDescriptor descriptor, String name, T defaultValue, Class<T> type) {
        Object value = descriptor == null ? null : descriptor.getValue(name);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getAttribute(FeatureDescriptor descriptor, String name, T defaultValue) {
        Object value = descriptor == null ? null : descriptor.getValue(name);
        if (value == null || (defaultValue != null && !defaultValue.getClass().isInstance(value))) {
            return defaultValue;
        }
        return (T) value;
    }

    public static <T> T getAttributeOfType(FeatureDescriptor descriptor, String name, T defaultValue, Class<T> type) {
        return getAttribute(descriptor, name, defaultValue, type);
    }

    public static <T> T getValue(FeatureDescriptor descriptor, String name, T defaultValue, Class<T> type) {
        return getAttribute(descriptor, name, defaultValue, type);
    }

    public static <T> T getDescriptorValue(FeatureDescriptor descriptor, String name, T defaultValue, Class<T> type) {
        return getAttribute(descriptor, name, defaultValue, type);
    }

    public static String getStringAttribute(FeatureDescriptor descriptor, String name, String defaultValue) {
        return getAttribute(descriptor, name, defaultValue, String.class);
    }

    public static String getStringValue(FeatureDescriptor descriptor, String name, String defaultValue) {
        return getAttribute(descriptor, name, defaultValue, String.class);
    }

    public static String getString(FeatureDescriptor descriptor, String name, String defaultValue) {
        return getAttribute(descriptor, name, defaultValue, String.class);
    }

    public static boolean getBooleanAttribute(FeatureDescriptor descriptor, String name, boolean defaultValue) {
        return getAttribute(descriptor, name, defaultValue, Boolean.class);
    }

    public static boolean getBooleanValue(FeatureDescriptor descriptor, String name, boolean defaultValue) {
        return getAttribute(descriptor, name, defaultValue, Boolean.class);
    }
}
