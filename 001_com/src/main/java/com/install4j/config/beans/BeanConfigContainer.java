package com.install4j.config.beans;

import java.util.List;

/**
 * A config that holds child bean configs, such as a screen with its actions or a group.
 */
public interface BeanConfigContainer {
    List<BeanConfig> getBeanConfigs();
}
