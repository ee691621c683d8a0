package com.install4j.config.beans;

/**
 * Runs a call on a bean initializer or listener with the bean config it works on. A target that
 * is BeanConfigAware gets the config before the call and loses it afterwards.
 */
public final class BeanConfigContext {
    private BeanConfigContext() {
    }

    public static void setBeanConfig(Object target, BeanConfig beanConfig) {
        if (target instanceof BeanConfigAware) {
            ((BeanConfigAware) target).setBeanConfig(beanConfig);
        }
    }

    public static void withBeanConfig(Object target, BeanConfig beanConfig, Runnable runnable) {
        BeanConfigAware aware = target instanceof BeanConfigAware ? (BeanConfigAware) target : null;
        if (aware != null) {
            aware.setBeanConfig(beanConfig);
        }
        try {
            runnable.run();
        } finally {
            if (aware != null) {
                aware.setBeanConfig(null);
            }
        }
    }
}
