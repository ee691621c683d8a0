/*
 * Callback that applies a change to a BeanConfig; having one abstract method, it can be supplied
 * as a lambda.
 */
package com.install4j.beans.propertypanel;

import com.install4j.config.beans.BeanConfig;

@FunctionalInterface
public interface PropertyModifier {
    void modify(BeanConfig bean);
}
