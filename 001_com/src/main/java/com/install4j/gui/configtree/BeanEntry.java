package com.install4j.gui.configtree;

import com.install4j.config.beans.BeanConfig;

/**
 * A bean in a path of tree items. Two entries are equal when they stand for the same bean config.
 */
public class BeanEntry implements TreeItem {
    private final BeanConfig beanConfig;

    public BeanEntry(BeanConfig beanConfig) {
        this.beanConfig = beanConfig;
    }

    public BeanConfig getBeanConfig() {
        return beanConfig;
    }

    public BeanConfig getConfig() {
        return beanConfig;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BeanEntry && ((BeanEntry) o).beanConfig == beanConfig;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(beanConfig);
    }
}
