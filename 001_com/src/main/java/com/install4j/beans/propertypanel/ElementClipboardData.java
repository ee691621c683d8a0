/*
 * Serializable clipboard payload carrying the bean configs of a copy or cut; the list object is
 * kept and returned as given.
 */
package com.install4j.beans.propertypanel;

import com.install4j.config.beans.BeanConfig;

import java.io.Serializable;
import java.util.List;

public class ElementClipboardData implements Serializable {

    private List<BeanConfig> elements;

    public ElementClipboardData(List<BeanConfig> elements) {
        this.elements = elements;
    }

    public List<BeanConfig> getElements() {
        return elements;
    }
}
