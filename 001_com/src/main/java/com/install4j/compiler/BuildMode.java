package com.install4j.compiler;

import com.install4j.config.platform.ConfigBase;
import com.install4j.config.platform.InstallerConfig;
import com.install4j.runtime.installer.MediaPlatformType;

import java.util.Collections;
import java.util.List;

public enum BuildMode {
    BUILD("Build"), DRY_RUN("Dry run"), LAUNCHERS_ONLY("Launchers only"), TEST_INSTALLER("Incremental test build");

    private final String label;

    /**
     * Returns the first installer config for the current platform as a one-element list, or null
     * rather than an empty list if none matches.
     */
    public static List<ConfigBase> selectForCurrentPlatform(List<ConfigBase> configs) {
        MediaPlatformType current = MediaPlatformType.getCurrent();

        for (ConfigBase c : configs) {
            if (c instanceof InstallerConfig && c.getPlatformType() == current) {
                return Collections.singletonList(c);
            }
        }

        return null;
    }

    BuildMode(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
