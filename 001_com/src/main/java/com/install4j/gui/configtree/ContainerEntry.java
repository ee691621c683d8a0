package com.install4j.gui.configtree;

import com.install4j.config.beans.ApplicationConfig;

/**
 * The entry of an installer application, which contains screens and actions.
 */
public class ContainerEntry extends BeanEntry {
    public ContainerEntry(ApplicationConfig applicationConfig) {
        super(applicationConfig);
    }
}
