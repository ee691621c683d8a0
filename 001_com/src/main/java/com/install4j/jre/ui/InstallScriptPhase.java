/*
 * Names the four install and uninstall script hooks; callers pick a constant, call getScript on a
 * PackageArchiveFile to fetch that hook's content, and use the display name and description to
 * label and explain it.
 */
package com.install4j.jre.ui;

import com.install4j.config.associations.ExtraContent;
import com.install4j.config.installer.PackageArchiveFile;

/**
 * The four script hooks. Each constant returns its own script from a PackageArchiveFile, and the
 * description completes a phrase about when the script runs, e.g. "after the installation".
 */
public enum InstallScriptPhase {
    PRE_INSTALL("Pre-install script", "before the installation") {
        @Override
        public ExtraContent getScript(PackageArchiveFile scriptSource) {
            return scriptSource.getPreInstallScript();
        }
    },
    POST_INSTALL("Post-install script", "after the installation") {
        @Override
        public ExtraContent getScript(PackageArchiveFile scriptSource) {
            return scriptSource.getPostInstallScript();
        }
    },
    PRE_UNINSTALL("Pre-uninstall script", "before the uninstallation") {
        @Override
        public ExtraContent getScript(PackageArchiveFile scriptSource) {
            return scriptSource.getPreUninstallScript();
        }
    },
    POST_UNINSTALL("Post-uninstall script", "after the uninstallation") {
        @Override
        public ExtraContent getScript(PackageArchiveFile scriptSource) {
            return scriptSource.getPostUninstallScript();
        }
    };

    /**
     * Short label for the hook, such as "Post-install script", kept apart from the description
     * phrase.
     */
    private final String displayName;
    private final String description;

    InstallScriptPhase(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    /**
     * Each constant's own body implements this by calling the matching getter on the given file,
     * so adding a constant requires supplying that body.
     */
    public abstract ExtraContent getScript(PackageArchiveFile windowsInstallerFile);

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }
}
