/*
 * Reads one property value of bean through ObjectCopier.readProperty using descriptor pd.
 */
package com.welneria.internal.util;

import java.beans.PropertyDescriptor;

public class PropertyAccess {
    public static Object getValue(Object bean, PropertyDescriptor pd) {
        return ObjectCopier.readProperty(bean, pd);
    }
}
