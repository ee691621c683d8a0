/*
 * Subclasses decide which configs a new application gets by filling a list: addConfigs supplies
 * the screens and addChildConfigs the startup actions.
 */
package com.install4j.config.beans.applications;

import com.melmedor.config.ConfigContext;
import com.melmedor.config.TransformableConfig;
import com.install4j.config.actions.source.ConfigurationSource;
import com.install4j.config.beans.BeanConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies a new application with copies of existing configs: its screens and the actions of its
 * startup screen.
 */
public abstract class ApplicationProvider implements ConfigurationSource {

    protected abstract boolean canSave();

    protected abstract void addConfigs(ArrayList<BeanConfig> configs, ConfigContext context);

    protected abstract void addChildConfigs(ArrayList<BeanConfig> configs, ConfigContext context);

    @Override
    public List<BeanConfig> createScreens(TransformableConfig root) {
        // Each call starts from an empty list, so the result holds only what the subclass adds
        // this time, in the order it adds them.
        ArrayList<BeanConfig> configs = new ArrayList<>();
        // The root is handed on as the ConfigContext the subclass works with.
        addConfigs(configs, root);
        return configs;
    }

    @Override
    public List<BeanConfig> createStartupActions(TransformableConfig root) {
        ArrayList<BeanConfig> configs = new ArrayList<>();
        addChildConfigs(configs, root);
        return configs;
    }
}
