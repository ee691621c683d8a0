package com.install4j.config.actions.source;

import com.melmedor.config.TransformableConfig;
import com.install4j.config.beans.BeanConfig;

import java.util.List;

/**
 * Supplies the screens and startup actions a new application starts with.
 */
public interface ConfigurationSource {
    List<BeanConfig> createScreens(TransformableConfig root);

    List<BeanConfig> createStartupActions(TransformableConfig root);
}
