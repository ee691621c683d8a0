/*
 * An uninstaller screen with two pieces of state: a title, resolved through replaceVariables on
 * each getTitle call, and the UninstallerContext stored by setUninstallerContext. createComponent
 * returns a new empty JPanel each time.
 */
package com.install4j.runtime.beans.screens;

import com.install4j.api.context.UninstallerContext;
import com.install4j.api.screens.AbstractScreen;
import com.install4j.api.screens.UninstallerScreen;
import com.install4j.runtime.beans.SystemLoaded;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The uninstaller screen during which the files are removed.
 */
public class UninstallationScreen extends AbstractScreen implements UninstallerScreen, SystemLoaded {
    /**
     * Null until setUninstallerContext runs; getContext returns it unchanged.
     */
    private UninstallerContext context;
    private String title = "";

    @Override
    public void setUninstallerContext(UninstallerContext uninstallerContext) {
        this.context = uninstallerContext;
    }

    public UninstallerContext getContext() {
        return context;
    }

    @Override
    public String getTitle() {
        return replaceVariables(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public JComponent createComponent() {
        return new JPanel();
    }
}
