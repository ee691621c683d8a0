/*
 * Rewrites persisted XML for serialized beans: while a `serializedBean` element and its
 * descendants are processed, `transformElement` unwraps bean content. A flag marks that region.
 * Only the outermost `serializedBean` sets the flag, clears `elementsById` and resets the flag
 * afterwards, so nested ones change nothing.
 */
package com.install4j.config

import com.welneria.internal.persist.ElementTransformer
import com.welneria.internal.persist.TransformMode
import org.jdom2.Element

class SerializedBeanFilter : ElementTransformer(TransformMode.FULL) {
    private var inSerializedBean = false

    override fun processChildren(element: Element) {
        val serializedBean = element.getName() == "serializedBean"
        // A nested `serializedBean` is not outermost, so leaving it does not clear the flag while
        // the enclosing bean is still being processed.
        val outermost = !inSerializedBean && serializedBean
        if (outermost) {
            inSerializedBean = true
            elementsById.clear()
        }
        try {
            super.processChildren(element)
        } finally {
            if (outermost) {
                inSerializedBean = false
            }
        }
    }

    override fun transformElement(element: Element): Element {
        return if (inSerializedBean) {
            val result = super.transformElement(element)
            // replace the encoded content with the children of its <java><object> wrapper
            val javaElement = result.getChild("java")
            val objectElement = javaElement?.getChild("object")
            // For example, `<java><object class="X"><void property="a"/></object></java>` leaves
            // the result holding just the `<void>` child.
            if (objectElement != null) {
                result.removeContent()
                result.addContent(objectElement.removeContent())
            }
            result
        } else {
            element
        }
    }
}
