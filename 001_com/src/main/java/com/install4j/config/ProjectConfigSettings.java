package com.install4j.config;

import com.melmedor.license.ConfigSettings;

import java.io.File;

/**
 * The base settings of a project file. The stored path moves with the project file like the
 * paths of the sections.
 */
public class ProjectConfigSettings extends ConfigSettings {
    public void relocateFiles(File configFile, File relativeRootDir) {
        setPath(ProjectConfig.relativizePath(getPath(), configFile, relativeRootDir));
    }
}
