package com.welneria.codeeditor.snippet;

import com.welneria.codeeditor.actions.ConfigSource;
import com.welneria.codeeditor.actions.JavaVersion;
import com.install4j.runtime.util.UserDirs;

import java.io.File;

/**
 * Where the Eclipse settings of the code editor's analysis come from: the formatter profile file
 * in the user's config directory, and the profile for the source and target Java versions.
 */
public class EclipseConfigLocator {
    private static final String CONFIG_FILE_NAME = "eclipse_formatter.xml";

    private final JavaVersion targetVersion;

    private EclipseConfigLocator(JavaVersion targetVersion) {
        this.targetVersion = targetVersion;
    }

    public static File forEditor(ConfigSource configSource) {
        return new File(UserDirs.getConfigDir(), CONFIG_FILE_NAME);
    }

    public static EclipseConfigLocator forVersions(JavaVersion sourceVersion, JavaVersion targetVersion) {
        return new EclipseConfigLocator(targetVersion.getMajorVersion() >= sourceVersion.getMajorVersion() ? targetVersion : sourceVersion);
    }

    /**
     * The name of the formatter profile for the Java version.
     */
    public String getProfileId() {
        return "Java " + targetVersion.getMajorVersion();
    }
}
