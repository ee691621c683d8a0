/*
 * Base for installer screens that stores the installer context passed to setInstallerContext and
 * returns it from getContext; before that call getContext returns null.
 */
package com.install4j.api.screens;

import com.install4j.api.context.InstallerContext;

/**
 * Base of installer screens: keeps the installer context.
 */
public abstract class AbstractInstallerScreen extends AbstractScreen implements InstallerScreen {
    private InstallerContext context;

    @Override
    public void setInstallerContext(InstallerContext installerContext) {
        this.context = installerContext;
    }

    public InstallerContext getContext() {
        return context;
    }
}
