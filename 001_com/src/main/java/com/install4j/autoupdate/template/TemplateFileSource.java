/*
 * Exposes an application config as a provider that reports it cannot save. Its collection hooks
 * gather beans from the config's screens and, as child configs, from the startup screen's actions.
 */
package com.install4j.autoupdate.template;

import com.melmedor.config.ConfigContext;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.ConfigCollector;
import com.install4j.config.beans.applications.ApplicationProvider;

import java.util.ArrayList;

public class TemplateFileSource extends ApplicationProvider {
    private ApplicationConfig config;

    public TemplateFileSource(ApplicationConfig config) {
        this.config = config;
    }

    @Override
    protected boolean canSave() {
        return false;
    }

    @Override
    protected void addConfigs(ArrayList<BeanConfig> configs, ConfigContext stringConfig) {
        // Top-level beans come from the list of screens, while child beans come only from the
        // startup screen's actions.
        ConfigCollector.collect(config.getScreens(), configs, stringConfig);
    }

    @Override
    protected void addChildConfigs(ArrayList<BeanConfig> configs, ConfigContext stringConfig) {
        ConfigCollector.collect(config.getStartupScreen().getActions(), configs, stringConfig);
    }


}
