package com.install4j.config.installer;

import com.melmedor.config.TransformableConfig;

/**
 * Base of the media files that are installers rather than archives: the Windows and Unix
 * installers and the macOS folder installer in a DMG.
 */
public abstract class InstallerConfig extends MediaInstallerConfig {
    protected InstallerConfig(TransformableConfig project, String name) {
        super(project, name);
    }
}
