/*
 * Names the kind of application a bean belongs to: installer, uninstaller, custom application or
 * any. Each mode carries a display name, a title, a lookup key that doubles as the application
 * node ID, an output name for messages, and the application class that createApplication builds.
 */
package com.install4j.config.beans;

import com.install4j.runtime.beans.applications.Application;
import com.install4j.runtime.beans.applications.CustomApplication;
import com.install4j.runtime.beans.applications.InstallerApplication;
import com.install4j.runtime.beans.applications.UninstallerApplication;

public enum BeanMode {

    INSTALL("Installation", "Installer", "installer", "installer", InstallerApplication.class),
    UNINSTALL("Uninstallation", "Uninstaller", "uninstaller", "uninstaller", UninstallerApplication.class),
    CUSTOM("Custom", "Custom application", null, "custom", CustomApplication.class),
    ANY("Any", "Any application", null, "any", null);

    /**
     * Only INSTALL and UNINSTALL have keys, so "installer" and "uninstaller" map to them. Any
     * other string, including null, gives CUSTOM and never ANY.
     */
    public static BeanMode fromId(String key) {
        for (BeanMode t : values()) {
            String k = t.getKey();
            if (k != null && k.equals(key)) {
                return t;
            }
        }
        return CUSTOM;
    }

    private final String displayName;
    private final String title;
    private final String lookupKey;
    private final String outputName;
    private final Class<? extends Application> applicationClass;

    BeanMode(String displayName, String title, String lookupKey, String outputName, Class<? extends Application> applicationClass) {
        this.displayName = displayName;
        this.title = title;
        this.lookupKey = lookupKey;
        this.outputName = outputName;
        this.applicationClass = applicationClass;
    }

    public String getOutputName() {
        return outputName;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return lookupKey;
    }

    /**
     * The id of the application node of this mode, whose first child holds the startup actions.
     * Application ids are the keys of their modes.
     */
    public String getStartupNodeId() {
        return lookupKey;
    }

    /**
     * The name of that node in messages, for example "uninstaller startup node".
     */
    public String getStartupNodeName() {
        // Built from the output name, so CUSTOM gives "custom startup node" and INSTALL gives
        // "installer startup node".
        return outputName + " startup node";
    }

    @Override
    public String toString() {
        return displayName;
    }

    public Application createApplication() {
        // ANY has no application class, so asking it for an application ends in an AssertionError
        // that names the mode.
        if (applicationClass == null)
            throw new AssertionError(this);

        try {
            // A new instance comes from the no-argument constructor each time, and any reflection
            // failure is wrapped in a RuntimeException.
            return applicationClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public BeanMode getOpposite() {
        if (this == INSTALL) {
            return UNINSTALL;
        } else if (this == UNINSTALL) {
            return INSTALL;
        }
        // CUSTOM and ANY have no opposite, so callers get null for them.
        return null;
    }
}
