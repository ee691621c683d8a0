/*
 * Holds one selectable application template: a display name, an application provider and a
 * description. The second constructor derives the provider and the description from a stored
 * application config. The first constructor leaves the config null, so getConfig returns null for
 * templates built that way, and the provider may itself be null.
 */
package com.install4j.autoupdate.template;

import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.applications.ApplicationProvider;

public class ApplicationTemplate {

    private String name;
    private ApplicationProvider provider;
    private String description;
    private ApplicationConfig config;

    public ApplicationTemplate(String name, ApplicationProvider provider, String description) {
        this.name = name;
        this.provider = provider;
        this.description = description;
    }

    public ApplicationTemplate(String name, ApplicationConfig config) {
        this.name = name;
        this.config = config;
        this.provider = new TemplateFileSource(config);
        this.description = config.getComment();
    }

    public String getName() {
        return name;
    }

    public ApplicationProvider getProvider() {
        return provider;
    }

    public String getDescription() {
        return description;
    }

    public ApplicationConfig getConfig() {
        return config;
    }
}
