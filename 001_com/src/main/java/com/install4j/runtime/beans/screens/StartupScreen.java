package com.install4j.runtime.beans.screens;

import com.install4j.api.screens.AbstractInstallerScreen;
import com.install4j.runtime.beans.SystemLoaded;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The invisible first screen whose actions run when the installer starts.
 */
public class StartupScreen extends AbstractInstallerScreen implements SystemLoaded {
    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public JComponent createComponent() {
        return new JPanel();
    }
}
