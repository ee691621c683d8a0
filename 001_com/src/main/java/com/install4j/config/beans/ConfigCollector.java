package com.install4j.config.beans;

import com.melmedor.config.ConfigContext;
import com.melmedor.config.TransformableConfig;

import java.util.List;

/**
 * Copies bean configs into another project: each copy is attached to the new root and gets an ID
 * of that project.
 */
public final class ConfigCollector {
    private ConfigCollector() {
    }

    public static void collect(List<? extends BeanConfig> source, List<BeanConfig> target, ConfigContext context) {
        TransformableConfig root = (TransformableConfig) context;
        for (BeanConfig<?> config : source) {
            BeanConfig<?> copy = config.copy();
            copy.setRoot(root, true);
            copy.setId(String.valueOf(root.nextSequence()));
            target.add(copy);
        }
    }
}
