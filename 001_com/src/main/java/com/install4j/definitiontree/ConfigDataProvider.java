/*
 * Single-method contract for anything that can supply a ComponentConfig.
 */
package com.install4j.definitiontree;

import com.install4j.config.ComponentConfig;

public interface ConfigDataProvider {
    ComponentConfig getConfigData();
}
