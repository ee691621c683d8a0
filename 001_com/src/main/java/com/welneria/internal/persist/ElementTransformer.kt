/*
 * Rewrites a JDOM tree in the java.beans XML format in place, in one of two directions.
 * processChildren walks the tree from the top down. transformElement swaps each element for its
 * normalized or expanded form, and the walk then goes into the replacement's children.
 * restoreChildren turns the expanded form back into void statements. elementsById is state shared
 * across the walk: normalization stores clones of enum values that carry an id and later resolves
 * idref elements against them, so a reference is only resolved if its target was visited first.
 */
package com.welneria.internal.persist

import org.jdom2.Document
import org.jdom2.Element

/**
 * With NONE, transformElement throws for any element whose parent is an Element.
 */
open class ElementTransformer(private val mode: TransformMode) {
    /**
     * The map is keyed by the id attribute value. The stored clones stay unchanged when the
     * originals are moved or edited.
     */
    protected val elementsById = mutableMapOf<String, Element>()

    /**
     * Registers an element by its ID attribute and stores a clone for later use.
     * @return true if the element was registered, false if it has no ID
     */
    fun registerElement(element: Element): Boolean {
        val id = element.getAttributeValue("id") ?: return false
        // A repeated id replaces the earlier clone.
        elementsById[id] = element.clone()
        return true
    }

    open fun processChildren(element: Element) {
        // The walk continues into the returned element, because the original may have been
        // replaced and detached.
        val transformedElement = transformElement(element)
        transformedElement.children.forEach { childElement ->
            processChildren(childElement)
        }
    }

    /**
     * A root element (its parent is a Document) only loses its version attribute. An element with
     * no parent is returned unchanged. Otherwise a non-null result is put in at the original's
     * index.
     */
    protected open fun transformElement(element: Element): Element {
        val parent = element.parent
        if (parent !is Document) {
            if (parent != null) {
                if (parent is Element) {
                    val transformed = when (mode) {
                        TransformMode.NORMALIZE -> normalizeElement(element)
                        TransformMode.FULL -> expandElement(element)
                        else -> error(mode.name)
                    }
                    if (transformed != null) {
                        parent.setContent(parent.indexOf(element), transformed)
                        return transformed
                    }
                }
            }
        } else {
            element.removeAttribute("version")
        }
        return element
    }

    /**
     * An enum value with an id is registered and returned without its id. An element whose idref
     * is known becomes an id-less copy of the registered clone. For example, <object idref="E1"/>
     * becomes the enum object stored under E1. Any other element gets null, which keeps it as it
     * is.
     */
    private fun normalizeElement(element: Element): Element? {
        if (isEnumValue(element) && registerElement(element)) {
            return cloneWithoutId(element)
        }

        val resolvedElement = resolveReference(element)
        return if (resolvedElement != element) {
            cloneWithoutId(resolvedElement)
        } else {
            null
        }
    }

    private fun cloneWithoutId(element: Element): Element {
        val elementWithoutId = element.clone()
        elementWithoutId.removeAttribute("id")
        return elementWithoutId
    }

    /**
     * The tests are tried in order. Returning null leaves the element in place.
     */
    private fun expandElement(element: Element): Element? {
        return when {
            // Two or more children are statements on the property, so they are moved under
            // <property name=...> as they are.
            isPropertyWithChildren(element) -> {
                val propertyElement = Element("property")
                copyPropertyAttributes(propertyElement, element)
                propertyElement.addContent(element.removeContent())
                propertyElement
            }

            // For example, <void property="title"><string>x</string></void> becomes a property
            // element named title that holds the encoded string.
            isSingleChildProperty(element) -> encodeChild(element, "property") {
                copyPropertyAttributes(it, element)
            }

            isIndexedElement(element) -> {
                val parentElement = element.parentElement
                // If the parent already declares an elementType, the class is left off each
                // element.
                val addClass = parentElement?.getAttribute("elementType") == null
                encodeChild(element, "element", addClass) {
                    copyIndexAttribute(element, it)
                }
            }

            isAddCall(element) -> encodeChild(element, "add")
            // Both children, the key and the value, are moved into the entry as they are.
            isPutCall(element) -> Element("entry").apply {
                addContent(element.removeContent())
            }

            else -> null
        }
    }

    /**
     * The inverse of the full mode: rewrites the property, element, add and entry elements below
     * element back into the void elements and values that java.beans.XMLDecoder reads.
     */
    fun restoreChildren(element: Element) {
        // The walk goes over a copy, because setContent changes the child list while it runs.
        for (child in element.children.toList()) {
            val restored = when (child.name) {
                "property" -> Element("void").setAttribute("property", child.getAttributeValue("name")).apply {
                    // A property with only statements below it was written from a property read.
                    if (child.attributes.all { it.name == "name" || it.name == "id" } && child.children.isNotEmpty()) {
                        child.getAttributeValue("id")?.let { setAttribute("id", it) }
                        addContent(child.removeContent())
                    } else {
                        addContent(restoreValue(child, null))
                    }
                }
                // An array element without a class has the element type of its array.
                "element" -> Element("void").setAttribute("index", child.getAttributeValue("index"))
                    .addContent(restoreValue(child, element.getAttributeValue("class")))
                "add" -> Element("void").setAttribute("method", "add").addContent(restoreValue(child, null))
                "entry" -> Element("void").setAttribute("method", "put").addContent(child.removeContent())
                else -> child
            }
            if (restored !== child) {
                element.setContent(element.indexOf(child), restored)
            }
            // The walk goes into the replacement so that nested property, element, add and entry
            // nodes are restored too.
            restoreChildren(restored)
        }
    }

    /**
     * The first matching case wins. The type comes from the class attribute, or else from
     * elementType. For example, <property name="title">Hi</property> has no class, no other
     * attributes and no children, so it yields <string>Hi</string>. A class with text and no
     * children yields a java.lang.Enum valueOf call.
     */
    private fun restoreValue(value: Element, elementType: String?): Element {
        val type = value.getAttributeValue("class") ?: elementType
        // These leftover attributes are copied onto an object or void result only.
        val others = value.attributes.filter { it.name !in setOf("name", "index", "id", "class") }
        val result = when {
            value.getAttribute("null") != null -> Element("null")
            value.getAttribute("elementType") != null -> Element("array").setAttribute("class", value.getAttributeValue("elementType"))
                .setAttribute("length", value.getAttributeValue("length")).addContent(value.removeContent())
            type in PrimitiveNames.names -> Element(type).setText(value.text)
            (type == null || type == String::class.java.name) && others.isEmpty() && value.children.isEmpty() -> Element("string").setText(value.text)
            type != null && value.children.isEmpty() && value.textTrim.isNotEmpty() -> Element("object").setAttribute("class", "java.lang.Enum")
                .setAttribute("method", "valueOf").addContent(Element("class").setText(type)).addContent(Element("string").setText(value.textTrim))
            // Without a class the value was a void statement or a reference.
            else -> Element(if (type != null || value.getAttribute("idref") != null) "object" else "void").apply {
                type?.let { setAttribute("class", it) }
                others.forEach { setAttribute(it.name, it.value) }
                addContent(value.removeContent())
            }
        }
        // The id is carried over in every case, including null.
        value.getAttributeValue("id")?.let { result.setAttribute("id", it) }
        return result
    }

    private fun copyPropertyAttributes(propertyElement: Element, element: Element) {
        // requireNotNull throws IllegalArgumentException when the attribute is missing.
        propertyElement.setAttribute("name", requireNotNull(element.getAttributeValue("property")))
        element.getAttributeValue("id")?.let {
            propertyElement.setAttribute("id", it)
        }
    }

    private fun encodeChild(
        element: Element,
        targetName: String,
        addClass: Boolean = true,
        customizeValue: (Element) -> Unit = ::ignoreElement
    ): Element {
        // Only the first child is encoded, and first() needs at least one child. The callers
        // ensure that through their child-count checks.
        val child = resolveReference(requireNotNull(element.children.first()))
        return resolveValueKind(child).encode(targetName, child, addClass, this, customizeValue)
    }

    private fun resolveReference(element: Element): Element {
        // An unknown id or a missing idref returns the element itself.
        return element.getAttributeValue("idref")?.let { id ->
            elementsById[id] ?: element
        } ?: element
    }

    private fun isPropertyWithChildren(element: Element): Boolean {
        // hasExpectedAttributes(1) allows the property attribute plus an optional id.
        return element.name == "void" && element.hasExpectedAttributes(1) &&
                element.getAttribute("property") != null &&
                element.children.size > 1
    }

    private fun isSingleChildProperty(element: Element): Boolean {
        return element.name == "void" && element.hasExpectedAttributes(1) &&
                element.getAttribute("property") != null &&
                element.children.size == 1
    }

    private fun isIndexedElement(element: Element): Boolean {
        // Exactly one attribute is allowed, so an index or method void that carries an id is not
        // expanded.
        return element.name == "void" && element.attributes.size == 1 &&
                element.getAttribute("index") != null &&
                element.children.size == 1
    }

    private fun isAddCall(element: Element): Boolean {
        return element.name == "void" && element.attributes.size == 1 &&
                element.getAttributeValue("method") == "add" &&
                element.children.size == 1
    }

    private fun isPutCall(element: Element): Boolean {
        return element.name == "void" && element.attributes.size == 1 &&
                element.getAttributeValue("method") == "put" &&
                element.children.size == 2
    }

    private fun resolveValueKind(element: Element): ValueKind {
        // The order matters. Anything unmatched falls back to Object.
        return when {
            isStringValue(element) -> ValueKind.StringValue
            isEnumValue(element) -> ValueKind.Enum
            isNullValue(element) -> ValueKind.NullValue
            isPrimitiveValue(element) -> ValueKind.PrimitiveValue
            isArrayValue(element) -> ValueKind.Array
            else -> ValueKind.Object
        }
    }

    private fun isStringValue(element: Element): Boolean {
        return element.name == "string" && element.attributes.isEmpty()
    }

    private fun isEnumValue(element: Element): Boolean {
        return element.name == "object" &&
                element.getAttributeValue("class") == "java.lang.Enum" &&
                element.getAttributeValue("method") == "valueOf" &&
                element.hasExpectedAttributes(2)
    }

    private fun isNullValue(element: Element): Boolean {
        return element.name == "null" && element.attributes.isEmpty()
    }

    private fun isPrimitiveValue(element: Element): Boolean {
        return element.name in PrimitiveNames.names && element.attributes.isEmpty()
    }

    private fun isArrayValue(element: Element): Boolean {
        return element.name == "array" &&
                element.getAttributeValue("class") != null &&
                element.getAttributeValue("length") != null &&
                element.hasExpectedAttributes(2)
    }

    /**
     * For example, an enum object with class, method and id attributes counts 2 + 1 = 3 and
     * matches. A fourth attribute fails the test.
     */
    private fun Element.hasExpectedAttributes(semanticAttributeCount: Int): Boolean {
        val hasId = getAttributeValue("id") != null
        val expectedAttributeCount = semanticAttributeCount + if (hasId) 1 else 0
        return attributes.size == expectedAttributeCount
    }

    private fun copyIndexAttribute(source: Element, target: Element) {
        target.setAttribute("index", requireNotNull(source.getAttributeValue("index")))
    }

    /**
     * This is the default customizer and leaves the value unchanged.
     */
    private fun ignoreElement(@Suppress("UNUSED_PARAMETER") element: Element) {
    }

    companion object {
        @JvmStatic
        protected fun initialize() {
        }
    }
}
