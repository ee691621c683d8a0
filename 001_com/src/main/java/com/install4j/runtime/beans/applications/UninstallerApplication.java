package com.install4j.runtime.beans.applications;

/**
 * The uninstaller of a project.
 */
public class UninstallerApplication extends CustomApplication {
    public UninstallerApplication() {
        setExecutableName("uninstall");
    }
}
