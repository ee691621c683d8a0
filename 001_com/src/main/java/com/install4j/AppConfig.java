package com.install4j;

import com.melmedor.AppDelegate;
import com.melmedor.config.ConfigBase;
import com.install4j.config.GlobalSettings;

import java.awt.Image;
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

    /**
     * Preferences are stored below this slash-separated node path.
     */
    @Override
    public String getPreferenceRootPath() {
        return "com/install4j";
    }

    /**
     * Silent mode is on exactly when the application runs in test mode.
     */
    @Override
    public boolean isSilentMode() {
        return Install4JApplication.isTest();
    }

    @Override
    public String getHomepageUrl() {
        return "https://www.acme-builders.example/redir?product=install4j";
    }

    @Override
    protected ConfigBase getConfigStore() {
        return GlobalSettings.getInstance();
    }
}
