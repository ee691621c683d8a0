/*
 * Encodes one bean configuration with `XMLEncoder`. It registers the persistence delegates that
 * the bean's descriptor lists, then the shared defaults. Class loading goes through the
 * configuration's class loader. Encoding errors either abort or are only logged.
 */
package com.install4j.config.actions

import com.welneria.internal.util.BeanDescriptorUtil
import com.install4j.config.beans.BeanConfig
import java.beans.PersistenceDelegate
import java.beans.XMLEncoder

class BeanXmlEncoder(private val beanConfig: BeanConfig<*>, markClassesForDecode: Boolean) : PersistenceDelegateXmlEncoder(markClassesForDecode) {
    override fun registerDelegates(encoder: XMLEncoder) {
        val map = BeanDescriptorUtil.getValue(beanConfig.getBeanInfo().getBeanDescriptor(), "persistenceDelegateMap", null, MutableMap::class.java)
        if (map != null) {
            // Entries whose key is not a `Class` or whose value is not a `PersistenceDelegate` are
            // skipped silently.
            for ((key, value) in map) {
                if (key is Class<*> && value is PersistenceDelegate) {
                    encoder.setPersistenceDelegate(key, value)
                }
            }
        }
        // The defaults are registered after the bean's own delegates, and a later registration for
        // the same class replaces the earlier one.
        super.registerDelegates(encoder)
    }

    override fun getClassLoader(): ClassLoader {
        return beanConfig.getClassLoader()
    }

    override fun exceptionThrown(e: Exception) {
        val prefix = "Serialization error for bean class " + beanConfig.getBeanClassName()
        // With the flag off, encoding goes on after the stack trace is printed.
        if (BeanConfig.FAIL_ON_ERROR) {
            throw RuntimeException(prefix, e)
        } else {
            System.err.println("$prefix:")
            e.printStackTrace()
        }
    }
}
