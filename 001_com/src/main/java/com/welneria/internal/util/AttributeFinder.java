package com.welneria.internal.util;

import kotlin.jvm.JvmClassMappingKt;
import org.gjt.jclasslib.structures.AttributeContainer;
import org.gjt.jclasslib.structures.AttributeInfo;

/**
 * Finds an attribute of a class file, method or field by its Java class.
 */
public class AttributeFinder {

    public static <T extends AttributeInfo> T findAttribute(AttributeContainer container, Class<T> attributeClass) {
        return attributeClass.cast(container.findAttribute(JvmClassMappingKt.getKotlinClass(attributeClass)));
    }
}
