package com.install4j.distribution.nodes;

import com.install4j.config.FileSettings;

/**
 * Fixed-name folder; the chooser turns it into an installation directory entry.
 */
public class InstallationDirectoryNode extends FileAttributesNode {
    public InstallationDirectoryNode() {
        super("Installation directory");
    }

    /** True when the enabled flag or the permissions differ from their defaults. */
    public boolean hasCustomAttributes() {
        return getEnabled() || !FileSettings.defaultDirModeText.equals(getPermissions());
    }
}
