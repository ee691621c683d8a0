/*
 * Adapts the shared AppServices hooks to this application: dialogs go to AppUi, window icons to
 * AppUi.APP_ICONS, help and the data directory to the current ExeApp instance, and configuration
 * to MelmedorConfig.
 */
package com.melmedor;

import com.welneria.internal.AppServices;
import com.welneria.internal.gui.HelpManager;
import com.melmedor.config.ConfigBase;
import com.melmedor.config.MelmedorConfig;

import java.awt.Component;
import java.awt.Image;
import java.io.File;
import java.util.List;

/**
 * Routes the shared AppServices calls to melmedor's dialogs, icons and config. Installed by
 * ExeApp.create().
 */
public class AppDelegate extends AppServices {
    public AppDelegate() {
    }

    @Override
    public <E extends Enum<E>> E askChoice(Component parent, String title, String message, E first, E second, int type) {
        // Passes both enum choices and the dialog type straight through and returns the constant
        // that AppUi gives back.
        return AppUi.showEnumDialog(parent, title, message, first, second, type);
    }

    @Override
    public void showMessage(Component parent, String title, String message, int type) {
        AppUi.showInfoDialog(parent, title, message, type);
    }

    @Override
    public HelpManager getHelpManager() {
        // Needs ExeApp.getBuildDate() to be non-null; if called before create or start, or after
        // clearInstance, it throws NullPointerException.
        return ExeApp.getBuildDate().getHelpManager();
    }

    @Override
    public List<? extends Image> getWindowImageIcons() {
        return AppUi.APP_ICONS;
    }

    @Override
    public String getApplicationName() {
        return "melmedor";
    }

    @Override
    public String getPreferenceRootPath() {
        return "com/melmedor";
    }

    /**
     * Same dependency on the ExeApp instance as getHelpManager().
     */
    @Override
    public File getDataDirectory() {
        return ExeApp.getBuildDate().getCurrentDir();
    }

    @Override
    public boolean isSilentMode() {
        return false;
    }

    @Override
    public String getAppName() {
        return ExeApp.PRODUCT_URL;
    }

    @Override
    public boolean isLocalized() {
        return false;
    }

    protected ConfigBase getConfigStore() {
        // Returns the MelmedorConfig singleton, the same object that ExeApp.getSettings() returns.
        return MelmedorConfig.getInstance();
    }
}
