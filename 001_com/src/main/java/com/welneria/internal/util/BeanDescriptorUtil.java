package com.welneria.internal.util;

import java.beans.FeatureDescriptor;

/**
 * Reads the named values of bean descriptors; see ObjectCopier.
 */
public class BeanDescriptorUtil {
    public static <T> T getValue(FeatureDescriptor descriptor, String name, T defaultValue, Class<T> type) {
        return ObjectCopier.getAttribute(descriptor, name, defaultValue, type);
    }
}
