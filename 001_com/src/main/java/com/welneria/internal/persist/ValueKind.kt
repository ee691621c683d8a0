package com.welneria.internal.persist

import org.jdom2.Element

/**
 * The kinds of value element that XMLEncoder writes, each with the way ElementTransformer writes
 * it under a new name in the full format. The id of a value is kept so that idrefs can be resolved.
 */
enum class ValueKind {
    StringValue {
        override fun encode(value: Element): Element {
            return Element(TARGET).setText(value.text)
        }
    },
    Enum {
        override fun encode(value: Element): Element {
            // The children are the enum class and the constant name: <class>C</class><string>NAME</string>.
            val children = value.children
            return Element(TARGET).setAttribute(CLASS, children[0].textTrim).setText(children[1].textTrim)
        }
    },
    NullValue {
        override fun encode(value: Element): Element {
            return Element(TARGET).setAttribute("null", "true")
        }
    },
    PrimitiveValue {
        override fun encode(value: Element): Element {
            return Element(TARGET).setAttribute(CLASS, value.name).setText(value.text)
        }
    },
    Array {
        override fun encode(value: Element): Element {
            // The <void index> children move along and become <element> entries when the
            // transformer reaches them.
            return Element(TARGET).setAttribute("elementType", value.getAttributeValue(CLASS))
                .setAttribute("length", value.getAttributeValue("length"))
                .addContent(value.removeContent())
        }
    },
    Object {
        override fun encode(value: Element): Element {
            val result = Element(TARGET)
            for (attribute in value.attributes) {
                if (attribute.name != "id") {
                    result.setAttribute(attribute.name, attribute.value)
                }
            }
            return result.addContent(value.removeContent())
        }
    };

    /**
     * Writes value as an element called targetName. Without addClass the class attribute is left
     * out, because the enclosing element already declares it. The value is registered first when it
     * carries an id.
     */
    fun encode(targetName: String, value: Element, addClass: Boolean, transformer: ElementTransformer, customizeValue: (Element) -> Unit): Element {
        transformer.registerElement(value)
        val result = encode(value)
        result.setName(targetName)
        value.getAttributeValue("id")?.let { result.setAttribute("id", it) }
        if (!addClass) {
            result.removeAttribute(CLASS)
        }
        customizeValue(result)
        return result
    }

    protected abstract fun encode(value: Element): Element

    companion object {
        private const val TARGET = "value"
        private const val CLASS = "class"
    }
}

/**
 * The element names XMLEncoder uses for primitive values.
 */
object PrimitiveNames {
    val names = setOf("boolean", "byte", "char", "short", "int", "long", "float", "double")
}
