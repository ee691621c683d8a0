// Stands in for org.gjt.jclasslib.structures.AttributeContainer of the jclasslib class-file reader (not used).
package org.gjt.jclasslib.structures;

import kotlin.reflect.KClass;

public interface AttributeContainer {
    AttributeInfo findAttribute(KClass<? extends AttributeInfo> attributeClass);
}
