/*
 * Gives access to a launcher ID string; LAUNCHER_ID holds "launcherId".
 */
package com.install4j.config.platform;

public interface LauncherIdHolder {
    String LAUNCHER_ID = "launcherId";

    String getLauncherId();

    void setLauncherId(String debModuleId);
}
