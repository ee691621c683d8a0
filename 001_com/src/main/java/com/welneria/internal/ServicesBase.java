package com.welneria.internal;

import java.awt.Window;
import java.io.File;

/**
 * The services an application gives the framework; one instance per process (see
 * AppServices.install).
 */
public abstract class ServicesBase {
    private static ServicesBase instance;

    public static ServicesBase getInstance() {
        return instance;
    }

    public static void setInstance(ServicesBase instance) {
        ServicesBase.instance = instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * True for the windows of the framework (they get its window handling).
     */
    public abstract boolean isFrameworkWindow(Window window);

    /**
     * Called before an alert is shown over window.
     */
    public abstract void beforeAlertOn(Window window);

    /**
     * Asks whether file may be overwritten.
     */
    public abstract boolean confirmOverwrite(Window parent, File file);

    public abstract String getAppName();

    public String getApplicationName() {
        return getAppName();
    }
}
