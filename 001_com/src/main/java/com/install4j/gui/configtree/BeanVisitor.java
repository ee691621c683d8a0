/*
 * Callback for BeanTreeWalker with no-op defaults, so implementers override only what they need;
 * path holds the innermost item first.
 */
package com.install4j.gui.configtree;

import com.install4j.config.beans.BeanConfig;

import java.beans.PropertyDescriptor;
import java.util.Deque;

public interface BeanVisitor {
    default void visitBean(BeanConfig beanConfig, Deque<TreeItem> path) {
    }

    default void visitProperty(PropertyDescriptor propertyDescriptor, BeanConfig parent, Deque<TreeItem> path) {
    }
}
