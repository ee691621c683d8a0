/*
 * Looks up a jclasslib attribute of a given Java class, on a class file or on any attribute
 * container. It turns the Class into a KClass for the lookup and returns null when nothing is
 * found.
 */
package com.welneria.internal.util

import org.gjt.jclasslib.structures.AttributeContainer
import org.gjt.jclasslib.structures.AttributeInfo
import org.gjt.jclasslib.structures.ClassFile

object AttributeFinder {
    @JvmStatic
    fun <T: AttributeInfo> findAttribute(cf: ClassFile, cls: Class<T>): T? {
        // The cast is unchecked, but a null result passes through as null.
        return cf.findAttribute(cls.kotlin) as T?
    }

    @JvmStatic
    fun <T: AttributeInfo> findAttribute(cont: AttributeContainer, cls: Class<T>): T? {
        return cont.findAttribute(cls.kotlin) as T?
    }
}
