package com.install4j.compiler.files;

import com.install4j.compiler.MediaCompiler;
import com.install4j.config.ProjectConfig;
import com.install4j.config.associations.LauncherConfig;

import java.io.IOException;

/**
 * The id under which the launcher configuration file of a launcher is stored: the launcher id,
 * prefixed with the application id for launchers of merged projects so that ids stay distinct.
 */
public class ConfigFileIds {
    private ConfigFileIds() {
    }

    public static String getConfigFileId(LauncherConfig launcherConfig, MediaCompiler compiler) throws IOException {
        ProjectConfig launcherProject = (ProjectConfig)launcherConfig.getRoot();
        if (launcherProject != compiler.getProject()) {
            return launcherProject.getApplicationSettings().getApplicationId(true) + "_" + launcherConfig.getId();
        }
        return launcherConfig.getId();
    }
}
