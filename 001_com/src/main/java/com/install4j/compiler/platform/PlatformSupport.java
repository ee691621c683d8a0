package com.install4j.compiler.platform;

import com.install4j.compiler.MediaCompiler;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.runtime.installer.MediaPlatformType;

/**
 * Decides which platform files go into media files that run on more than one platform.
 */
public class PlatformSupport {
    private PlatformSupport() {
    }

    /**
     * Unix media also carry the macOS native libraries when the project has macOS media files, so
     * the application is meant to run on macOS as well.
     */
    public static boolean needsMacosLibraries(MediaCompiler compilerContext) {
        for (MediaInstallerConfig mediaFile : compilerContext.getProject().getMediaSetsConfig().getItems()) {
            if (mediaFile.getPlatformType() == MediaPlatformType.MACOS) {
                return true;
            }
        }
        return false;
    }
}
