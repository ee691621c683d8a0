package com.welneria.internal.persist;

import java.util.Collection;

import org.jdom2.Content;
import org.jdom2.Element;

/**
 * An element made with the content of another element, which stays where it is: the element
 * holds copies of the nodes.
 */
public class SharedContentElement extends Element {
    public SharedContentElement(String name, Collection<? extends Content> content) {
        super(name);
        for (Content node : content) {
            addContent(node.clone());
        }
    }
}
