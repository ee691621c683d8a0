package com.install4j.api.context;

/**
 * How a single file is installed: what happens to an existing file and when it is uninstalled.
 */
public class FileOptions {
    private final OverwriteMode overwriteMode;
    private final UninstallMode uninstallMode;

    public FileOptions(OverwriteMode overwriteMode, UninstallMode uninstallMode) {
        this.overwriteMode = overwriteMode;
        this.uninstallMode = uninstallMode;
    }

    public OverwriteMode getOverwriteMode() {
        return overwriteMode;
    }

    public UninstallMode getUninstallMode() {
        return uninstallMode;
    }
}
