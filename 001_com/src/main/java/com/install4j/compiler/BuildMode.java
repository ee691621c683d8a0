/*
 * Enumerates the build modes, each with a display label, and selects the media settings entry that
 * matches the platform this runs on.
 */
package com.install4j.compiler;

import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.installer.MediaFileSettings;
import com.install4j.runtime.installer.MediaPlatformType;

import java.util.Collections;
import java.util.List;

public enum BuildMode {
    BUILD("Build"), DRY_RUN("Dry run"), LAUNCHERS_ONLY("Launchers only"), TEST_INSTALLER("Incremental test build");

    private final String label;

    /**
     * Returns a one-element list holding the first MediaFileSettings config whose platform type
     * equals the current one, or null, not an empty list, when none matches.
     */
    public static List<MediaInstallerConfig> selectForCurrentPlatform(List<MediaInstallerConfig> configs) {
        MediaPlatformType current = MediaPlatformType.getCurrent();

        for (MediaInstallerConfig c : configs) {
            if (c instanceof MediaFileSettings && c.getPlatformType() == current) {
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
