package com.install4j.config.beans;

/**
 * A bean initializer or listener that needs the config of the bean it works on. The config is
 * set through BeanConfigContext while the call runs.
 */
public interface BeanConfigAware {
    void setBeanConfig(BeanConfig beanConfig);
}
