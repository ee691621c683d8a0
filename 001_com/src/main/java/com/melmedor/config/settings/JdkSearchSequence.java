package com.melmedor.config.settings;

import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

/** Where the compiler looks for a JDK: a search sequence saved with the project's settings. */
public class JdkSearchSequence extends SearchSequence {
    public JdkSearchSequence(TransformableConfig root) {
        super(root);
    }

    public void saveToElement(Element element) {
        write(element);
    }

    public void readFromElement(Element element) {
        read(element);
    }
}
