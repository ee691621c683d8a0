/*
 * Supplies fixed application settings to the AppDelegate base class: name, window icons,
 * preference root and configuration store. The help manager and data directory are looked up on
 * the running application singleton each time they are asked for.
 */
package com.install4j;

import com.welneria.internal.gui.HelpManager;
import com.melmedor.AppDelegate;
import com.melmedor.config.ConfigBase;
import com.install4j.config.GlobalSettings;

import java.awt.Image;
import java.io.File;
import java.util.List;

public class AppConfig extends AppDelegate {
    @Override
    public String getApplicationName() {
        return "install4j";
    }

    @Override
    public List<? extends Image> getWindowImageIcons() {
        return Dialogs.WINDOW_ICONS;
    }

    @Override
    public String getPreferenceRootPath() {
        return "com/install4j";
    }

    @Override
    public boolean isSilentMode() {
        // Silent mode is on exactly when the application reports a test run.
        return Install4JApplication.isTest();
    }

    @Override
    public String getAppName() {
        return "https://www.acme-builders.example/redir?product=install4j";
    }

    @Override
    public HelpManager getHelpManager() {
        return Install4JApplication.getInstance().getHelpManager();
    }

    @Override
    public File getDataDirectory() {
        // The data directory is the application's current directory, not a fixed location.
        return Install4JApplication.getInstance().getCurrentDir();
    }

    @Override
    protected ConfigBase getConfigStore() {
        return GlobalSettings.getInstance();
    }
}
