package com.install4j.config.beans;

/**
 * A bean config whose properties can also be edited on the property sheet of the screen that
 * holds it.
 */
public interface PromotableBeanConfig {
    PromotionOptions getPromotionOptions();

    /**
     * The config whose bean and bean info describe the promoted properties.
     */
    BeanConfig<?> getBeanClassInfo();
}
